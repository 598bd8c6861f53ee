package app.playprovider;

import android.text.TextUtils;

import com.evdarex.centralhub.services.config.beans.ServerConfigBean;
import com.evdarex.datacenter.http.modules.business.moliao.base.common.beans.ConfigBean;

import app.store.ApiConfigCache;
import app.store.ServerConfigManager;
import resource.EggModule;
import util.CommonUtil;

/**
 * The app's EggModule: file paths are joined to the file server of the API config, or, before
 * that config has been loaded, to the file server of the server config. The file server keeps
 * one size of each picture and serves a video's file as its cover.
 */
public class EggProvider implements EggModule {

    public static volatile EggProvider instance;

    public static EggProvider getInstance() {
        if (instance == null) {
            synchronized (EggProvider.class) {
                if (instance == null) {
                    instance = new EggProvider();
                }
            }
        }
        return instance;
    }

    public final String getFileServer() {
        ConfigBean apiConfig = ApiConfigCache.getInstance().getConfig();
        if (apiConfig != null && !TextUtils.isEmpty(apiConfig.getFileServerUrl())) {
            return apiConfig.getFileServerUrl();
        }
        ServerConfigBean serverConfig = ServerConfigManager.getInstance().getServerConfig();
        return serverConfig == null || serverConfig.getData() == null ? null : serverConfig.getData().getFileServer();
    }

    @Override
    public String buildUrl(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        return CommonUtil.joinUrl(getFileServer(), path);
    }

    @Override
    public String getResizedImageUrl(String path, int width, int height) {
        return buildUrl(path);
    }

    @Override
    public String getVideoCoverUrl(String videoPath) {
        return buildUrl(videoPath);
    }
}
