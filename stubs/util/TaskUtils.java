/* Stand-in for Play services' Tasks.forException. */
package util;

import tasks.ResultTask;

public final class TaskUtils {
    private TaskUtils() {
    }

    public static ResultTask forException(Exception e) {
        ResultTask task = new ResultTask();
        task.setException(e);
        return task;
    }
}
