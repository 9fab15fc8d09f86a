package com.chilkatsoft; public class CkSFtpProgress {}
