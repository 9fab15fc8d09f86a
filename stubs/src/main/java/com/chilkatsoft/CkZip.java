package com.chilkatsoft; public class CkZip {}
