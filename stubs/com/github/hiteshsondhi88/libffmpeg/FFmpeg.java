// Stand-in for libffmpeg's FFmpeg: instead of the bundled Android device binary it runs the
// host's `ffmpeg` (found on PATH) with the given arguments.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.AsyncTask;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {

    private static final String BINARY = "ffmpeg";

    private static FFmpeg instance;

    private volatile ExecuteTask runningTask;

    private FFmpeg() {
    }

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            // The context is ignored here, while the library keeps it to find where its binary is
            // installed.
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * Checks that ffmpeg can be started by running `ffmpeg -version`. Runs synchronously.
     */
    public void loadBinary(LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        // Unlike the library, this check runs synchronously and never throws
        // FFmpegNotSupportedException. The library loads its binary asynchronously and throws when
        // the device's CPU is not supported. Here a program that cannot be started only leads to
        // onFailure.
        handler.onStart();
        if (run(Arrays.asList(BINARY, "-version"), null, null) == 0) {
            handler.onSuccess();
        } else {
            handler.onFailure();
        }
        handler.onFinish();
    }

    /**
     * Runs ffmpeg with the given arguments on AsyncTask's default serial executor.
     */
    public void execute(String[] cmd, ExecuteBinaryResponseHandler handler)
            throws FFmpegCommandAlreadyRunningException {
        ExecuteTask task;
        synchronized (this) {
            if (runningTask != null) {
                throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running");
            }
            List<String> command = new ArrayList<>();
            command.add(BINARY);
            command.addAll(Arrays.asList(cmd));
            task = new ExecuteTask(command, handler);
            runningTask = task;
        }
        task.execute();
    }

    public boolean isFFmpegCommandRunning() {
        return runningTask != null;
    }

    private synchronized void taskEnded(ExecuteTask task) {
        if (runningTask == task) {
            runningTask = null;
        }
    }

    /**
     * Starts the process, reads its merged output line by line and waits for it to exit.
     * Returns the exit code, or -1 if it could not be run.
     */
    private static int run(List<String> command, StringBuilder output, ExecuteTask progress) {
        Process process;
        try {
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
        } catch (IOException e) {
            if (output != null) {
                output.append(e.toString());
            }
            return -1;
        }
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (output != null) {
                    output.append(line).append('\n');
                }
                if (progress != null) {
                    progress.lineRead(line);
                }
            }
        } catch (IOException e) {
            if (output != null) {
                output.append(e.toString());
            }
        }
        try {
            return process.waitFor();
        } catch (InterruptedException e) {
            process.destroy();
            Thread.currentThread().interrupt();
            return -1;
        }
    }

    private class ExecuteTask extends AsyncTask<Void, String, Integer> {

        private final List<String> command;
        private final ExecuteBinaryResponseHandler handler;
        private final StringBuilder output = new StringBuilder();

        ExecuteTask(List<String> command, ExecuteBinaryResponseHandler handler) {
            this.command = command;
            this.handler = handler;
        }

        void lineRead(String line) {
            publishProgress(line);
        }

        @Override
        protected void onPreExecute() {
            handler.onStart();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return run(command, output, this);
        }

        @Override
        protected void onProgressUpdate(String... lines) {
            for (String line : lines) {
                handler.onProgress(line);
            }
        }

        @Override
        protected void onPostExecute(Integer exitCode) {
            taskEnded(this);
            if (exitCode != null && exitCode == 0) {
                handler.onSuccess(output.toString());
            } else {
                handler.onFailure(output.toString());
            }
            handler.onFinish();
        }

        @Override
        protected void onCancelled(Integer exitCode) {
            taskEnded(this);
        }
    }
}
