package app.upload;

import java.util.List;

import yn.q_2;

public interface FileUploader {
    public interface ProgressListener {
        /**
         * The uploader is passed back so one listener can serve several uploaders.
         */
        void onProgress(FileUploader uploader, long current, long total);
    }

    public q_2<String> uploadFile(MediaFile file, ProgressListener listener);

    public <T extends MediaFile> q_2<List<String>> uploadFiles(List<T> files, ProgressListener listener);
}
