/*
 * Renders a file message as its name, formatted size and a status label, with a click action on
 * the content container. A click logs the file path through the Logger service. For files not yet
 * downloaded, the click instead starts a download to the message's data path. The download
 * callbacks update the message's status first, then touch the views only if this holder still
 * shows that same message.
 */
package chat.holder;

import com.blankj.utilcode.util.Utils;
import res.LayoutIds;
import base.ResIds;
import res.StringIds;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import app.api.Logger;
import app.inject.ServiceLocator;
import com.tencent.imsdk.v2.V2TIMDownloadCallback;
import com.tencent.imsdk.v2.V2TIMElem;
import com.tencent.imsdk.v2.V2TIMFileElem;
import com.tencent.imsdk.v2.V2TIMMessage;
import payload.BasePayload;
import format.FileSizeFormatter;

public class FileMessageHolder extends ContentMessageHolder {
    public TextView statusText;
    public TextView fileNameText;
    public TextView fileSizeText;
    public ImageView fileIcon;
    /**
     * Message most recently passed to renderContent; download callbacks compare against it because
     * a recycled holder may show another message by the time they arrive.
     */
    private BasePayload boundMessage;

    public FileMessageHolder(View itemView) {
        super(itemView);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.message_content_file;
    }

    @Override
    public void bindViews() {
        fileNameText = itemView.findViewById(ResIds.file_name_tv);
        fileSizeText = itemView.findViewById(ResIds.file_size_tv);
        statusText = itemView.findViewById(ResIds.file_status_tv);
        fileIcon = itemView.findViewById(ResIds.file_icon_iv);
    }

    @Override
    public void renderContent(BasePayload message, int position) {
        // Assigned before the type check, so callbacks for an earlier message are ignored even
        // when this message is not a file.
        boundMessage = message;
        V2TIMMessage v2TIMMessage = message.getTimMessage();
        // Messages without a TIM message or with a non-file element leave the views as they were.
        if (v2TIMMessage == null || v2TIMMessage.getElemType() != V2TIMMessage.V2TIM_ELEM_TYPE_FILE) return;

        V2TIMFileElem fileElem = v2TIMMessage.getFileElem();
        String filePath = message.getDataPath();
        fileNameText.setText(fileElem.getFileName());

        String sizeStr = FileSizeFormatter.format(fileElem.getFileSize());
        fileSizeText.setText(sizeStr);

        // Default click for every status; the status 5 branch replaces it.
        contentContainer.setOnClickListener(v -> ServiceLocator.get(Logger.class).info(Utils.getApp().getString(StringIds.file_path_prefix) + filePath));
        // Status 4: downloading, 5: not downloaded yet, 6: downloaded
        int status = message.getStatus();
        // Statuses 0 and 2 both show the sent label; any status not handled here leaves the label
        // text unchanged.
        if (status == 2 || status == 0) {
            statusText.setText(StringIds.file_status_sent);
        } else if (status == 4) {
            statusText.setText(StringIds.file_status_downloading);
        } else if (status == 6) {
            statusText.setText(StringIds.file_status_downloaded);
        } else if (status == 5) {
            statusText.setText(StringIds.file_status_not_downloaded);
            contentContainer.setOnClickListener(v -> {
                // Status and views switch to downloading before the request starts, so a rebind
                // during the download shows the downloading label.
                message.setStatus(4);
                progressBar.setVisibility(View.VISIBLE);
                statusText.setText(StringIds.file_status_downloading);
                fileElem.downloadFile(filePath, new V2TIMDownloadCallback() {
                    @Override
                    public void onSuccess() {
                        // The message is updated even if the holder was recycled, so the next bind
                        // of this message shows it as downloaded.
                        message.setDataPath(filePath);
                        message.setStatus(6);
                        if (boundMessage != message) return;
                        statusText.setText(StringIds.file_status_downloaded);
                        progressBar.setVisibility(View.GONE);
                        // Once downloaded, a click goes back to logging the path.
                        contentContainer.setOnClickListener(v -> ServiceLocator.get(Logger.class).info(Utils.getApp().getString(StringIds.file_path_prefix) + filePath));
                    }

                    @Override
                    public void onError(int code, String desc) {
                        ServiceLocator.get(Logger.class).info("getToFile fail:" + code + "=" + desc);
                        // Resetting to 5 leaves the download click listener in place, so a later
                        // click retries.
                        message.setStatus(5);
                        if (boundMessage != message) return;
                        statusText.setText(StringIds.file_status_not_downloaded);
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {}
                });
            });
        }
    }
}
