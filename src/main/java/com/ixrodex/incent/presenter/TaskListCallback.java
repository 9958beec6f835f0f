/*
 * Extends the task calls without adding any of its own.
 */
package com.ixrodex.incent.presenter;

public interface TaskListCallback extends TaskCallback {

}
