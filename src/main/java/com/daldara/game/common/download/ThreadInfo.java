package com.daldara.game.common.download;

/**
 * Progress record of one APK download, as stored by DownLoadDAO.
 */

public interface ThreadInfo {

	String getApkName();

	void setApkName(String apkName);

	int getBeforedownload_size();

	void setBeforedownload_size(int beforedownload_size);

	ApkDownLoadManager getDownLoadManager();

	void setDownLoadManager(ApkDownLoadManager downLoadManager);

	int getEnd_position();

	void setEnd_position(int end_position);

	String getIconUrl();

	void setIconUrl(String iconUrl);

	int getSize();

	void setSize(int size);

	int getStart_position();

	void setStart_position(int start_position);

	int getState();

	void setState(int state);

	int getThread_id();

	void setThread_id(int thread_id);

	String getUrl();

	void setUrl(String url);
}
