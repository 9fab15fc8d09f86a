package com.chilkatsoft; public class CkSFtpFile {}
