/*
 * Lists local video files in a ListView row layout with a thumbnail, description, capture time,
 * duration and size. getView reuses rows through a tag-held ViewHolder and takes thumbnails from
 * Universal Image Loader's memory cache, keyed by file path. When a thumbnail is not cached, it is
 * built from the video and then cached. Tapping a thumbnail checks that the file still exists
 * before opening VideoPlayActivity with the path.
 */
package com.albetia.youguang.im.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.albetia.youguang.R;
import com.albetia.youguang.im.db.InternationalizationHelper;
import com.albetia.youguang.im.model.VideoFile;
import com.albetia.youguang.im.ui.VideoPlayActivity;
import com.albetia.youguang.util.ToastUtils;

import java.io.File;
import java.util.List;

public class LocalVideoAdapter extends BaseAdapter {

	private Context mContext;
	private List<VideoFile> mVideoFiles;
	private LayoutInflater layoutInflater;
	
	public LocalVideoAdapter(Context context, List<VideoFile> videoFiles) {
		mContext = context;
		mVideoFiles = videoFiles;
		layoutInflater = LayoutInflater.from(context);
	}
	
	/**
	 * Bytes to a size label. Below 1024 KB it gives whole KB, so 500 bytes gives "0KB". Otherwise
	 * the value is cut, not rounded, to two decimals as M or G. For example 1,572,864 bytes is
	 * 1536 KB, then 1.5 M, and (int)(150) / 100f gives "1.5M".
	 */
	private static String parserFileSize(long fileSize) {
		float kb = fileSize / 1024f;
		if (kb < 1024) {
			return (int) kb + "KB";
		}
		float m = kb / 1024f;
		if (m < 1024) {
			return (int) (m * 100) / 100f + "M";
		}
		float g = m /1024f;
		return (int)(g * 100 ) / 100f + "G";
	}

	/**
	 * Milliseconds to hours, minutes and seconds, leaving out each unit that is zero. For example
	 * 3,605,000 ms gives hour 1, min 0 and sec 5, so "01小时05秒". Anything under one second gives an
	 * empty string.
	 */
	private String parserTimeLength(long length) {
		int time = (int) (length / 1000);
		int hour = time / 3600;
		int h = time - hour * 3600;
		int min = h / 60;
		int sec = h - min * 60;
		StringBuilder sb = new StringBuilder();
		if (hour != 0) {
			String hourStr = hour < 10 ? "0" + hour : hour + "";
			sb.append(hourStr);
			sb.append("小时");
		}
		if (min != 0) {
			String minStr = min < 10 ? "0" + min : min + "";
			sb.append(minStr);
			sb.append("分钟");
		}
		if (sec != 0) {
			String secStr = sec < 10 ? "0" + sec : sec + "";
			sb.append(secStr);
			sb.append("秒");
		}
		return sb.toString(); 
	}
	
	@Override
	public int getCount() {
		return mVideoFiles.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the VideoFile at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.row_local_video, parent, false);
			holder = new ViewHolder();
			holder.thumbnail_img = (ImageView) convertView.findViewById(R.id.thumbnail_img);
			holder.des_tv = (TextView) convertView.findViewById(R.id.des_tv);
			holder.create_time_tv = (TextView) convertView.findViewById(R.id.create_time_tv);
			holder.length_tv = (TextView) convertView.findViewById(R.id.length_tv);
			holder.size_tv = (TextView) convertView.findViewById(R.id.size_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Bitmap bitmap = null;
		String file_path = mVideoFiles.get(position).getFilePath();
		Log.e("LocalVideo", " video filepath = " + file_path);
		if (!TextUtils.isEmpty(file_path)) {
			// A cached bitmap that has been recycled is treated like a cache miss and built again.
			bitmap = ImageLoader.getInstance().getMemoryCache().get(file_path);
			if (bitmap == null || bitmap.isRecycled()) {
				bitmap = ThumbnailUtils.createVideoThumbnail(file_path, 1);
				if (bitmap != null) {
					ImageLoader.getInstance().getMemoryCache().put(file_path, bitmap);
				}
			}
		}
		// A row with no usable bitmap is cleared, so a reused row does not keep the previous
		// video's thumbnail.
		if (bitmap != null && !bitmap.isRecycled()) {
			holder.thumbnail_img.setImageBitmap(bitmap);
		} else {
			holder.thumbnail_img.setImageBitmap(null);
		}
		holder.thumbnail_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reads the list again when clicked, using the position captured when this row was
				// bound.
				VideoFile videoFile = mVideoFiles.get(position);
				if (videoFile == null) {
					return;
				}
				if (TextUtils.isEmpty(videoFile.getFilePath())) {
					ToastUtils.showToast(mContext, InternationalizationHelper.getString("JXAlert_NotHaveFile"));
					return;
				}
				File file = new File(videoFile.getFilePath());
				if (!file.exists()) {
					// 本地文件不存在
					ToastUtils.showToast(mContext, InternationalizationHelper.getString("JXAlert_NotHaveFile"));
					return;
				}
				// The player receives the path under the "file_path" extra.
				Intent intent = new Intent(mContext, VideoPlayActivity.class);
				intent.putExtra("file_path", videoFile.getFilePath());
				mContext.startActivity(intent);
			}
		});

		String des = mVideoFiles.get(position).getDesc();
		
		// Rows whose description is empty hide the description field entirely.
		if (TextUtils.isEmpty(des)) {
			holder.des_tv.setVisibility(View.GONE);
		} else {
			holder.des_tv.setVisibility(View.VISIBLE);
			holder.des_tv.setText("文件名称:" + des);
		}
		
		holder.create_time_tv.setText("拍摄时间:" + mVideoFiles.get(position).getCreateTime());
		holder.length_tv.setText("视频时长:" + parserTimeLength(mVideoFiles.get(position).getFileLength()));
		holder.size_tv.setText("文件大小:" + parserFileSize(mVideoFiles.get(position).getFileSize()));
		return convertView;
	}

	class ViewHolder {
		// 视频缩略图
		private ImageView thumbnail_img;
		// 视频简介
		private TextView des_tv;
		// 创建时间
		private TextView create_time_tv;
		// 视频时长
		private TextView length_tv;
		// 文件大小
		private TextView size_tv;
	}
}
