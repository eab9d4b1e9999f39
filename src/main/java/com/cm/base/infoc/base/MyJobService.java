/*
 * Uploads cached data when the scheduler runs this job, off the main thread. onStartJob starts an
 * UploadTask, which calls CacheManager.upload and reports completion through jobFinished from the
 * upload callback. onStopJob cancels that task.
 */
package com.cm.base.infoc.base;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.AsyncTask;
import android.os.Build;

import com.cm.base.infoc.util.Log;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class MyJobService extends JobService {
    private UploadTask uploadTask;

    public MyJobService() {
    }

    final class UploadTask extends AsyncTask<JobParameters, Void, Void> {
        private UploadTask() {
        }

        @Override
        protected final Void doInBackground(JobParameters... params) {
            CacheManager cache = CacheManager.getInstance();
            // Without a store there is nothing to upload, so the job is finished with reschedule
            // set to true and the scheduler runs it again later.
            if (cache.store == null) {
                Log.warn("初始化失败，关闭jobschedule");
                jobFinished(params[0], true);
                return null;
            }
            Log.info("jobschedule事件检查缓存数据");
            cache.upload(new com.cm.base.infoc.callback.UploadCallback() {
                @Override
                public final void onDone() {
                    Log.info("jobschedule执行上报完成");
                    // On Android N and newer the job asks to be rescheduled and the cache is
                    // cleared. On older versions it finishes without a reschedule.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        jobFinished(params[0], true);
                        cache.clearCache();
                    } else {
                        jobFinished(params[0], false);
                    }
                }
            });
            // Returns before the upload completes; the job stays open until the callback calls
            // jobFinished.
            return null;
        }
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Log.info("onStartJob");
        uploadTask = new UploadTask();
        uploadTask.execute(jobParameters);
        return true; // Answers the question: "Is there still work going on?"
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        Log.info("onStopJob");
        if (uploadTask != null) {
            uploadTask.cancel(true);
        }
        return true; // Answers the question: "Should this job be retried?"
    }
}
