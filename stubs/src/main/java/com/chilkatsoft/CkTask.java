package com.chilkatsoft; public class CkTask {}
