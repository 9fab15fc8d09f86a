package com.chilkatsoft; public class CkSFtp {}
