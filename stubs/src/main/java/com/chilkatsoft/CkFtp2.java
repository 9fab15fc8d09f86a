package com.chilkatsoft; public class CkFtp2 {}
