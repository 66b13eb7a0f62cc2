package com.daldara.game.common.download;

import java.util.List;

/**
 * Database access for APK download progress records.
 */

public interface DownLoadDAO {

	void delApkinfoByState(int state);

	void delete(String url);

	void deleteAll();

	/**
	 * Returns true when no download with this url is stored.
	 */
	boolean hasNoApkInfo(String url);

	List<ThreadInfo> getThreadInfoList(int state);

	ThreadInfo getThreadInfos(String url);

	void saveApkInfo(ThreadInfo info);

	void updateInfo(int thread_id, int position, int state, String url);
}
