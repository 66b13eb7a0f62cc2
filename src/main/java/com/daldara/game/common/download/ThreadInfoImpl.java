/*
 * Holds one download's record as a mutable bean: url, icon url, thread id, state, name, size,
 * start and end positions and the bytes already downloaded. It also keeps a reference to an
 * ApkDownLoadManager. DownLoadDAOImpl fills it column by column from down_load_info and reads it
 * back through the getters when saving. The fields are public, so direct writes and the setters
 * change the same values.
 */
package com.daldara.game.common.download;

/*
 *下载apk的线程信息类
 */

public class ThreadInfoImpl implements ThreadInfo{

	/**
	 * No table column holds this field, so a record loaded from the database has it null until
	 * setDownLoadManager is called.
	 */
	public ApkDownLoadManager downLoadManager;

	public String url;			// apk下载地址

	public String iconUrl;		// apk的图标地址

	public int thread_id;		// 线程ID

	public int state;		// apk安装状态

	public String apkName;		// apk的名字

	public int size;		// apk的大小

	public int start_position;		// 开始下载的位置

	public int end_position;		// 结束下载的位置

	/**
	 * Persisted in the downed_size column.
	 */
	public int beforedownload_size; 	// 已经下载的大小

	/**
	 * Leaves strings null and numbers 0; the DAO uses this constructor and then fills each field
	 * through the setters.
	 */
	public ThreadInfoImpl() {super();}

	/**
	 * The argument order differs from the field order, with iconUrl before url. Swapping these two
	 * Strings at a call site still compiles.
	 */
	public ThreadInfoImpl(String iconUrl, String url, int thread_id, int start_position, int end_position, int beforedownload_size, int state, String apkName, int size) {
		super();
		this.url = url;
		this.iconUrl = iconUrl;
		this.thread_id = thread_id;
		this.start_position = start_position;
		this.end_position = end_position;
		this.beforedownload_size = beforedownload_size;
		this.state = state;
		this.apkName = apkName;
		this.size = size;
	}

	@Override
	public String getApkName() {
		return this.apkName;
	}

	@Override
	public int getBeforedownload_size() {
		return beforedownload_size;
	}

	@Override
	public ApkDownLoadManager getDownLoadManager() {
		return downLoadManager;
	}

	@Override
	public int getEnd_position() {
		return end_position;
	}

	@Override
	public String getIconUrl() {
		return this.iconUrl;
	}

	@Override
	public int getSize() {
		return size;
	}

	@Override
	public int getStart_position() {
		return start_position;
	}

	@Override
	public int getState() {
		return state;
	}

	@Override
	public int getThread_id() {
		return thread_id;
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public void setApkName(String apkName) {
		this.apkName = apkName;
	}

	@Override
	public void setBeforedownload_size(int beforedownload_size) {
		this.beforedownload_size = beforedownload_size;
	}

	@Override
	public void setDownLoadManager(ApkDownLoadManager downLoadManager) {
		this.downLoadManager = downLoadManager;
	}

	@Override
	public void setEnd_position(int end_position) {
		this.end_position = end_position;
	}

	@Override
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	@Override
	public void setSize(int size) {
		this.size = size;
	}

	@Override
	public void setStart_position(int start_position) {
		this.start_position = start_position;
	}

	@Override
	public void setState(int state) {
		this.state = state;
	}

	@Override
	public void setThread_id(int thread_id) {
		this.thread_id = thread_id;
	}

	@Override
	public void setUrl(String url) {
		this.url = url;
	}
}
