// Stand-in for the Chilkat library class com.chilkatsoft.CkTask (no registry serves it).
// The program only receives it in the TaskCompleted progress callback; no stand-in call runs
// asynchronously, so no task object is ever handed on.
package com.chilkatsoft;

public class CkTask {
}
