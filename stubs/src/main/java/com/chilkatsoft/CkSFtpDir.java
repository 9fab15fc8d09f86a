package com.chilkatsoft; public class CkSFtpDir {}
