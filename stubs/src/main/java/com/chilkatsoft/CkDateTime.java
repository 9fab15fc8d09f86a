package com.chilkatsoft; public class CkDateTime {}
