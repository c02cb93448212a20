// Stand-in for firebase-jobdispatcher (not served): the parameters of a job; nothing reads them.
package com.firebase.jobdispatcher;

public interface JobParameters {
}
