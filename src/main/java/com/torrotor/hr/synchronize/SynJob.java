/*
 * Pushes one locally changed diary or tip to the server and reports the outcome to a listener.
 * start() reports onStart, then uses type to choose an add, update or delete request and casts
 * bean to Diary or Tip to match. Diary adds and updates first upload pending image and audio files
 * one at a time; each upload success rewrites the diary's references and re-enters the same
 * method, until only the form post is left. Each server reply is parsed with Gson and copied onto
 * a local object, with the server's id moved into server_key_id and client_status set to the
 * synced constant, then passed to onCompleted. Error results and HTTP failures go to onError. The
 * bean and type fields are shared by every callback, and some success paths reassign bean.
 */
package com.torrotor.hr.synchronize;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.torrotor.hr.model.Diary;
import com.torrotor.hr.model.MError;
import com.torrotor.hr.model.MFileBean;
import com.torrotor.hr.model.SynBean;
import com.torrotor.hr.model.Tip;
import com.torrotor.hr.net.ApiClient;
import com.torrotor.hr.utils.StringUtils;
import com.lidroid.xutils.exception.HttpException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SynJob
{
	public static final String TAG = "SynJob";

	/**
	 * start() does not consult this constant; it compares type against the SynService codes
	 * instead.
	 */
	public static final int TYPE_TIP = 2;

	/**
	 * Nothing is sent until start() is called. type must agree with the class of bean, because
	 * start() casts without checking: a Tip passed with NOTE_ADD throws ClassCastException right
	 * after onStart.
	 */
	public SynJob(SynBean bean, SynLisner mSynLisner,int type)
	{
		this.bean = bean;
		this.mSynLisner = mSynLisner;
		this.type = type;
	}

	/**
	 * This operation code is handed back unchanged with every listener call, even when an update
	 * is rerouted to an add endpoint.
	 */
	private int type;

	/**
	 * Holds the Diary or Tip being synced. Error callbacks report this field, and the diary and
	 * tip update paths reassign it to the refreshed object before calling onCompleted.
	 */
	private SynBean bean;

	/**
	 * 同步完成的监听
	 */
	private SynLisner mSynLisner;

	/**
	 * 开始进行同步
	 */
	public void start()
	{
		if (mSynLisner != null)
		{
			mSynLisner.onStart(bean,type);
		}
		
		Log.d(TAG,"同步类型是啥呢"+type);
		
		// If type matches none of the six branches, nothing happens after onStart, so the listener
		// never receives onCompleted or onError.
		if (type == SynService.NOTE_ADD)
		{
			
			Log.d(TAG,"type== TYPE_NOTE_ADD");
			Diary mDiary = (Diary) bean;
			synNote(mDiary);
		}
		else if (type == SynService.NOTE_DELETE)
		{
			Diary mDiary = (Diary) bean;
			synNoteDelete(mDiary);
		}
		else if (type == SynService.NOTE_UPDATE)
		{
			Diary mDiary = (Diary) bean;
			// A server_key_id of 0 means the diary never reached the server, so an edit is
			// posted as a new diary instead of modifying it.
			if (mDiary.getServer_key_id() != 0)
			{
				synNoteUpdate(mDiary);
			}
			else
			{
				// The diary goes through the add path, but the listener still receives NOTE_UPDATE
				// as the type.
				synNote(mDiary);
			}
		}
		else if (type == SynService.TIP_ADD)
		{
			
			Tip mTip= (Tip) bean;
			synTip(mTip);
			
		}else if (type == SynService.TIP_UPDATE)
		{
			Tip mTip= (Tip) bean;
			// A tip with server_key_id 0 is created through synTip and TIP_ADD, but the listener
			// still receives TIP_UPDATE as the type.
			if(mTip.getServer_key_id()!=0)
			{
				synTipUpdate(mTip);
				
			}else
			{
				synTip(mTip);
			}
		}else if (type == SynService.TIP_DELETE)
		{
			Tip mTip= (Tip) bean;
			synTipDelete(mTip);
		}
	
	}

	/**
	 * Deletes the tip identified by server_key_id and sends client_update_time with it. On
	 * success, only deleted, client_update_time and client_status are refreshed from the reply;
	 * all other fields of mTip stay as they were.
	 */
	private void synTipDelete(final Tip mTip)
	{
		Log.d(TAG, "client status == 0");
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("client_update_time", mTip.getClient_update_time()));
		params.add(new BasicNameValuePair("id", String.valueOf(mTip.getServer_key_id())));

		ApiClient.post(ApiClient.TIP_DELETE, params, new ApiClient.NetWorkLisner()
		{

			@Override
			public void onStop()
			{
				Log.d(TAG, "onstop");
			}

			@Override
			public void onStart()
			{
				Log.d(TAG, "onStart 开始删除数据了，啦啦啦");
			}

			@Override
			public void onResultSuccess(JsonElement bizdata)
			{
				Log.d(TAG, "onSuccess" + bizdata.toString());

				Gson gson = new Gson();
				// getAsJsonObject throws if bizdata is not a JSON object. That exception is raised
				// outside the try below, so the listener hears neither onCompleted nor onError.
				Tip updateData = gson.fromJson(bizdata.getAsJsonObject(), Tip.class);

				mTip.setDeleted(updateData.getDeleted());

				mTip.setClient_status(Tip.CLIENT_STATUS_SERVER);

				mTip.setClient_update_time(updateData.getClient_update_time());
				try
				{
					Log.d(TAG, "mSynLisner" + mSynLisner + mTip.toString());
					// onCompleted is called without a null check. If the listener is null, the
					// NullPointerException is caught below and only logged, and the same happens
					// to any exception the listener throws.
					mSynLisner.onCompleted(mTip,type);
				} catch (Exception e)
				{
					Log.d(TAG, "e" + e);
					e.printStackTrace();
				}

			}

			@Override
			public void onResultError(MError error)
			{
				Log.d(TAG, "onError 删除过程出现问题" + error.getError_info());
				if (mSynLisner != null)
				{
					// Server-reported errors and transport failures both end here with the same
					// bean and type, so the listener cannot tell them apart.
					mSynLisner.onError(bean,type);
				}

			}

			@Override
			public void onFailure(String mString, HttpException mException)
			{
				Log.d(TAG, "onError fail" + mString + mException);
				if (mSynLisner != null)
				{
					mSynLisner.onError(bean,type);
				}
			}
		});
	}

	/**
	 * Updates an existing tip identified by server_key_id, sending the same fields as synTip plus
	 * id. On success, most fields are copied from the reply onto mTip. title and visible_flag are
	 * not copied, so mTip keeps the values it sent for those two.
	 */
	private void synTipUpdate(final Tip mTip)
	{
		Log.d(TAG, "同步提醒开始  update  t");
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", String.valueOf(mTip.getServer_key_id())));
		params.add(new BasicNameValuePair("client_update_time", mTip.getClient_update_time()));

		params.add(new BasicNameValuePair("title", mTip.getTitle()));

		params.add(new BasicNameValuePair("remind_date", mTip.getRemind_date()));


		params.add(new BasicNameValuePair("visible_flag", String.valueOf(mTip.getVisible_flag())));

		params.add(new BasicNameValuePair("owner_flag", String.valueOf(mTip.getOwner_flag())));

		params.add(new BasicNameValuePair("remind_quarter", String.valueOf(mTip.getRemind_quarter())));

		params.add(new BasicNameValuePair("remind_type", String.valueOf(mTip.getRemind_type())));

		params.add(new BasicNameValuePair("ahead_time", mTip.getAhead_time()));

		params.add(new BasicNameValuePair("remind_times", String.valueOf(mTip.getRemind_times())));



		ApiClient.post(ApiClient.TIP_UPDATE, params, new ApiClient.NetWorkLisner()
		{

			@Override
			public void onStop()
			{
				Log.d(TAG, "肿么了");
			}

			@Override
			public void onStart()
			{
				Log.d(TAG, "onStart 开始同步数据了，啦啦啦");

			}

			@Override
			public void onResultSuccess(JsonElement bizdata)
			{
				Gson gson = new Gson();
				
				Tip updateData = gson.fromJson(bizdata.getAsJsonObject(), Tip.class);

				mTip.setAdd_time(updateData.getAdd_time());
				mTip.setAdd_user_id(updateData.getAdd_user_id());
				mTip.setAhead_time(updateData.getAhead_time());
				mTip.setClient_status(Tip.CLIENT_STATUS_SERVER);
				mTip.setClient_update_time(updateData.getClient_update_time());
				mTip.setDeleted(updateData.getDeleted());
				mTip.setFamily_id(updateData.getFamily_id());
				mTip.setIsEnable(updateData.getIsEnable());
				mTip.setLast_time(updateData.getLast_time());
				mTip.setModify_user_ids(updateData.getModify_user_ids());
				mTip.setOwner_flag(updateData.getOwner_flag());
		
				
				mTip.setRemind_date(updateData.getRemind_date());
				mTip.setRemind_quarter(updateData.getRemind_quarter());
				mTip.setRemind_times(updateData.getRemind_times());
				mTip.setRemind_type(updateData.getRemind_type());
				// The reply's id is the server key. Storing it in server_key_id leaves mTip's own
				// id, the local key, untouched.
				mTip.setServer_key_id(updateData.getId());
				bean=mTip;
				try
				{
					Log.d(TAG, "mSynLisner" + mSynLisner + updateData.toString());
					mSynLisner.onCompleted(bean,type);
				} catch (Exception e)
				{
					Log.d(TAG, "e" + e);
					e.printStackTrace();
				}

			}

			@Override
			public void onResultError(MError error)
			{
				Log.d(TAG, "onError 同步过程出现问题" + error.getError_info());
				if (mSynLisner != null)
				{
					mSynLisner.onError(bean,type);
				}

			}

			@Override
			public void onFailure(String mString, HttpException mException)
			{
				Log.d(TAG, "onError fail" + mString + mException);
				if (mSynLisner != null)
				{
					mSynLisner.onError(bean,type);
				}
			}
		});
	}

	/**
	 * Creates a tip on the server. Unlike the other handlers, success does not change mTip. The
	 * listener receives a new Tip built from the reply, with its server id moved into
	 * server_key_id, id set back to mTip's local id and client_status marked as synced. The bean
	 * field still holds the original mTip.
	 */
	private void synTip(final Tip mTip)
	{
		Log.d(TAG, "同步提醒开始");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("client_update_time", mTip.getClient_update_time()));

		params.add(new BasicNameValuePair("title", mTip.getTitle()));

		params.add(new BasicNameValuePair("remind_date", mTip.getRemind_date()));

		
		params.add(new BasicNameValuePair("visible_flag", String.valueOf(mTip.getVisible_flag())));

		params.add(new BasicNameValuePair("owner_flag", String.valueOf(mTip.getOwner_flag())));

		params.add(new BasicNameValuePair("remind_quarter", String.valueOf(mTip.getRemind_quarter())));

		params.add(new BasicNameValuePair("remind_type", String.valueOf(mTip.getRemind_type())));

		params.add(new BasicNameValuePair("ahead_time", mTip.getAhead_time()));

		params.add(new BasicNameValuePair("remind_times", String.valueOf(mTip.getRemind_times())));



		ApiClient.post(ApiClient.TIP_ADD, params, new ApiClient.NetWorkLisner()
		{

			@Override
			public void onStop()
			{
				Log.d(TAG, "肿么了");
			}

			@Override
			public void onStart()
			{
				Log.d(TAG, "onStart 开始同步数据了，啦啦啦");

			}

			@Override
			public void onResultSuccess(JsonElement bizdata)
			{
				Gson gson = new Gson();
				
				Tip updateData = gson.fromJson(bizdata.getAsJsonObject(), Tip.class);
				// The server id must be copied into server_key_id before setId overwrites id with
				// the local key; in the other order the server id would be lost.
				updateData.setServer_key_id(updateData.getId());
				updateData.setId(mTip.getId());
				updateData.setClient_status(Tip.CLIENT_STATUS_SERVER);

				updateData.setId(mTip.getId());
				try
				{
					Log.d(TAG, "mSynLisner" + mSynLisner + updateData.toString());
					mSynLisner.onCompleted(updateData,type);
				} catch (Exception e)
				{
					Log.d(TAG, "e" + e);
					e.printStackTrace();
				}

			}

			@Override
			public void onResultError(MError error)
			{
				Log.d(TAG, "onError 同步过程出现问题" + error.getError_info());
				if (mSynLisner != null)
				{
					mSynLisner.onError(bean,type);
				}

			}

			@Override
			public void onFailure(String mString, HttpException mException)
			{
				Log.d(TAG, "onError fail" + mString + mException);
				if (mSynLisner != null)
				{
					mSynLisner.onError(bean,type);
				}
			}
		});
	}

	/**
	 * Follows the same upload-then-post chain as synNote, but ends with NOTE_UPDATE and sends
	 * server_key_id as the id. When called from start(), mDiary is the same object as bean. Each
	 * upload success therefore rewrites the references in place, and if a later step fails,
	 * onError reports the partly rewritten diary with the ids of files already uploaded.
	 */
	private void synNoteUpdate(final Diary mDiary)
	{
		Log.d(TAG, "k开始更新一整篇日记");
		// Each pass uploads only the first file that getFileList returns; any others wait for the
		// recursive call.
		List<File> images = StringUtils.getFileList(mDiary.getImg_ids());
		final String sound = mDiary.getAudio_id();
		if (images.size() != 0)
		{
			Log.d(TAG, "k开始更新一整篇日记 img" + mDiary.getImg_ids());

			File file = images.get(0);
			Log.d(TAG, "file 是否存在？？" + file.exists());

			ApiClient.uploadFile(ApiClient.ORDFILE_UPLOAD, images.get(0), new ApiClient.NetWorkLisner()
			{

				@Override
				public void onStop()
				{
					Log.d(TAG, "传图 onstop");
				}

				@Override
				public void onStart()
				{
					Log.d(TAG, "传图 onstart");

				}

				@Override
				public void onResultSuccess(JsonElement bizdata)
				{
					Gson gson = new Gson();
					String jsonString = gson.toJson(bizdata);

					MFileBean fileBean = gson.fromJson(jsonString, new TypeToken<MFileBean>()
					{
					}.getType());

					Log.d(TAG, "上传成功" + fileBean.getFile_id());

					// Example: if img_ids is "/a.jpg,/b.jpg" and the server returns file id 17,
					// replace gives "17,/b.jpg", so the next pass uploads only /b.jpg. replace
					// rewrites every occurrence of the path, so an image listed twice is uploaded
					// once.
					String result = mDiary.getImg_ids().replace(images.get(0).getAbsolutePath(), String.valueOf(fileBean.getFile_id()));

					mDiary.setImg_ids(result);
					Log.d(TAG, "current images is" + result);

					// Re-enters with the rewritten diary. The recursion stops only when
					// getFileList returns no files and isAudioUpload accepts the audio value.
					synNoteUpdate(mDiary);

				}

				@Override
				public void onResultError(MError error)
				{
					Log.d(TAG, "传图 onresult error");
					if (mSynLisner != null)
					{
						mSynLisner.onError(bean,type);
					}

				}

				@Override
				public void onFailure(String mString, HttpException mException)
				{
					Log.d(TAG, "传图 onresult failure" + mException + mString);
					if (mSynLisner != null)
					{
						mSynLisner.onError(bean,type);
					}
				}
			});

		}
		else if (!isAudioUpload(sound))
		{
			// This branch runs only when no image is left to upload. An audio_id that is neither
			// empty nor an integer is treated as a local file path.
			Log.d(TAG, "k开始同步一整篇日记 sound");
			ApiClient.uploadSound(ApiClient.ORDFILE_UPLOAD, new File(sound), new ApiClient.NetWorkLisner()
			{

				@Override
				public void onStop()
				{

				}

				@Override
				public void onStart()
				{

				}

				@Override
				public void onResultSuccess(JsonElement bizdata)
				{
					Gson gson = new Gson();
					String jsonString = gson.toJson(bizdata);

					MFileBean fileBean = gson.fromJson(jsonString, new TypeToken<MFileBean>()
					{
					}.getType());

					Log.d(TAG, "上传声音成功" + fileBean.getFile_id());
					// Storing the numeric file id makes isAudioUpload return true on the next
					// pass, so that pass goes on to the form post.
					mDiary.setAudio_id(String.valueOf(fileBean.getFile_id()));
					Log.d(TAG, "current audio is" + fileBean.getFile_id());
					synNoteUpdate(mDiary);

				}

				@Override
				public void onResultError(MError error)
				{
					if (mSynLisner != null)
					{
						mSynLisner.onError(bean,type);
					}

				}

				@Override
				public void onFailure(String mString, HttpException mException)
				{
					if (mSynLisner != null)
					{
						mSynLisner.onError(bean,type);
					}
				}
			});
		}
		else
		{
			Log.d(TAG, "k开始更新                   一整篇日记else ");

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			// The server identifies the diary by server_key_id.
			params.add(new BasicNameValuePair("id", String.valueOf(mDiary.getServer_key_id())));
			

			// client_update_time is filled from add_time here, as in synNote, and not from the
			// diary's client_update_time field.
			params.add(new BasicNameValuePair("client_update_time", mDiary.getAdd_time()));

			params.add(new BasicNameValuePair("content", mDiary.getContent()));

			params.add(new BasicNameValuePair("diary_date", mDiary.getDiary_date()));

			params.add(new BasicNameValuePair("visible_flag", String.valueOf(mDiary.getVisible_flag())));

			params.add(new BasicNameValuePair("owner_flag", String.valueOf(mDiary.getOwner_flag())));
			
			// img_ids and audio_id are sent as the upload passes above left them.
			params.add(new BasicNameValuePair("img_ids", mDiary.getImg_ids()));

			params.add(new BasicNameValuePair("audio_id", mDiary.getAudio_id()));

			ApiClient.post(ApiClient.NOTE_UPDATE, params, new ApiClient.NetWorkLisner()
			{

				@Override
				public void onStop()
				{
					Log.d(TAG, "肿么了");
				}

				@Override
				public void onStart()
				{
					Log.d(TAG, "onStart 开始同步更新数据了，啦啦啦");

				}

				@Override
				public void onResultSuccess(JsonElement bizdata)
				{
					Log.d(TAG, "onSuccess" + bizdata.toString());

					Gson gson = new Gson();
					Diary updateData = gson.fromJson(bizdata.getAsJsonObject(), Diary.class);
					
					// Server values replace the local ones, including content and diary_date.
					// img_ids is not taken from the reply, so the locally rewritten ids stay in
					// place.
					mDiary.setUpdate_time(updateData.getUpdate_time());
					mDiary.setClient_update_time(updateData.getClient_update_time());
					mDiary.setFamily_id(updateData.getFamily_id());
					// The reply's id becomes server_key_id, which leaves the diary's local id
					// unchanged.
					mDiary.setServer_key_id(updateData.getId());
					mDiary.setClient_status(Diary.CLIENT_STATUS_SERVER);
					mDiary.setModify_user_ids(updateData.getModify_user_ids());
					mDiary.setDeleted(updateData.getDeleted());
					mDiary.setOwner_flag(updateData.getOwner_flag());
					mDiary.setVisible_flag(updateData.getVisible_flag());

					mDiary.setAdd_time(updateData.getAdd_time());
					mDiary.setContent(updateData.getContent());
					mDiary.setDiary_date(updateData.getDiary_date());
					mDiary.setAudio_id(updateData.getAudio_id());

					mDiary.setAdd_user_id(updateData.getAdd_user_id());

					bean=mDiary;
					try
					{
						Log.d(TAG, "mSynLisner" + mSynLisner + mDiary.toString());
						mSynLisner.onCompleted(bean,type);
					} catch (Exception e)
					{
						Log.d(TAG, "e" + e);
						e.printStackTrace();
					}

				}

				@Override
				public void onResultError(MError error)
				{
					Log.d(TAG, "onError 同步过程出现问题" + error.getError_info());
					if (mSynLisner != null)
					{
						mSynLisner.onError(bean,type);
					}

				}

				@Override
				public void onFailure(String mString, HttpException mException)
				{
					Log.d(TAG, "onError fail" + mString + mException);
					if (mSynLisner != null)
					{
						mSynLisner.onError(bean,type);
					}
				}
			});
		}
	}

	/**
	 * Asks the server to delete the diary identified by server_key_id. On success, only
	 * update_time, client_update_time, server_key_id, modify_user_ids, deleted and client_status
	 * are refreshed; content and media references stay as they were.
	 */
	private void synNoteDelete(final Diary mDiary)
	{
		Log.d(TAG, "client status == 0");
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("client_update_time", mDiary.getClient_update_time()));
		params.add(new BasicNameValuePair("id", String.valueOf(mDiary.getServer_key_id())));

		ApiClient.post(ApiClient.NOTE_DELETE, params, new ApiClient.NetWorkLisner()
		{

			@Override
			public void onStop()
			{
				Log.d(TAG, "onstop");
			}

			@Override
			public void onStart()
			{
				Log.d(TAG, "onStart 开始删除数据了，啦啦啦");
			}

			@Override
			public void onResultSuccess(JsonElement bizdata)
			{
				Log.d(TAG, "onSuccess" + bizdata.toString());

				Gson gson = new Gson();
				Diary updateData = gson.fromJson(bizdata.getAsJsonObject(), Diary.class);

				mDiary.setUpdate_time(updateData.getUpdate_time());

				mDiary.setClient_update_time(updateData.getClient_update_time());

				mDiary.setServer_key_id(updateData.getId());
				mDiary.setClient_status(Diary.CLIENT_STATUS_SERVER);
				mDiary.setModify_user_ids(updateData.getModify_user_ids());

				mDiary.setDeleted(updateData.getDeleted());

				// Reassigning bean points it at the refreshed diary, which is the same object
				// start() cast from it.
				bean=mDiary;

				try
				{
					Log.d(TAG, "mSynLisner" + mSynLisner + mDiary.toString());
					mSynLisner.onCompleted(bean,type);
				} catch (Exception e)
				{
					Log.d(TAG, "e" + e);
					e.printStackTrace();
				}

			}

			@Override
			public void onResultError(MError error)
			{
				Log.d(TAG, "onError 删除过程出现问题" + error.getError_info());
				if (mSynLisner != null)
				{
					mSynLisner.onError(bean,type);
				}

			}

			@Override
			public void onFailure(String mString, HttpException mException)
			{
				Log.d(TAG, "onError fail" + mString + mException);
				if (mSynLisner != null)
				{
					mSynLisner.onError(bean,type);
				}
			}
		});
	}

	/**
	 * 判断音频是否已上传：为空或已是服务器文件 id（数字）时返回 true。
	 * 
	 * @param audio
	 * @return
	 */
	public boolean isAudioUpload(String audio)
	{
		boolean bool = true;
		// Examples: a value that StringUtils.isEmpty accepts returns true without parsing; "42"
		// and "-7" parse and return true; "/sdcard/a.amr" throws and returns false. Values outside
		// the int range, such as "3000000000", also throw, so such an id would be treated as a
		// file path.
		if (!StringUtils.isEmpty(audio))
		{
			try
			{
				Integer.parseInt(audio);// 不需要写返回值
			} catch (NumberFormatException e)
			{
				bool = false; // 本身不是数字
			}
		}
		return bool;
	}

	String audio_id;

	/**
	 * 同步网络
	 * 
	 * @param mDiary
	 */
	private void synNote(final Diary mDiary)
	{
		// Handles new diaries. It uploads the first pending image, otherwise the audio if it is
		// still a local path, otherwise it posts the diary to NOTE_ADD. Because each upload
		// success calls synNote again, a diary with two images and a recorded sound makes three
		// uploads and then one post, in that order.
		Log.d(TAG, "k开始同步一整篇日记");
		List<File> images = StringUtils.getFileList(mDiary.getImg_ids());
		final String sound = mDiary.getAudio_id();
		if (images.size() != 0)
		{
			Log.d(TAG, "k开始同步一整篇日记 img" + mDiary.getImg_ids());

			File file = images.get(0);
			Log.d(TAG, "file 是否存在？？" + file.exists());

			ApiClient.uploadFile(ApiClient.ORDFILE_UPLOAD, images.get(0), new ApiClient.NetWorkLisner()
			{

				@Override
				public void onStop()
				{
					Log.d(TAG, "传图 onstop");
				}

				@Override
				public void onStart()
				{
					Log.d(TAG, "传图 onstart");

				}

				@Override
				public void onResultSuccess(JsonElement bizdata)
				{
					Gson gson = new Gson();
					String jsonString = gson.toJson(bizdata);

					MFileBean fileBean = gson.fromJson(jsonString, new TypeToken<MFileBean>()
					{
					}.getType());

					Log.d(TAG, "上传成功" + fileBean.getFile_id());

					// The uploaded file's absolute path is swapped for the server file id inside
					// img_ids, so getFileList no longer returns that file on the next pass.
					String result = mDiary.getImg_ids().replace(images.get(0).getAbsolutePath(), String.valueOf(fileBean.getFile_id()));

					mDiary.setImg_ids(result);
					Log.d(TAG, "current images is" + result);

					synNote(mDiary);

				}

				@Override
				public void onResultError(MError error)
				{
					Log.d(TAG, "传图 onresult error");
					if (mSynLisner != null)
					{
						// The error reports bean, which already carries the ids of any images
						// uploaded on earlier passes.
						mSynLisner.onError(bean,type);
					}

				}

				@Override
				public void onFailure(String mString, HttpException mException)
				{
					Log.d(TAG, "传图 onresult failure" + mException + mString);
					if (mSynLisner != null)
					{
						mSynLisner.onError(bean,type);
					}
				}
			});

		}
		else if (!isAudioUpload(sound))
		{
			Log.d(TAG, "k开始同步一整篇日记 sound");
			// sound is passed straight to new File. isAudioUpload has already rejected empty and
			// numeric values, so only path-like strings reach this call.
			ApiClient.uploadSound(ApiClient.ORDFILE_UPLOAD, new File(sound), new ApiClient.NetWorkLisner()
			{

				@Override
				public void onStop()
				{

				}

				@Override
				public void onStart()
				{

				}

				@Override
				public void onResultSuccess(JsonElement bizdata)
				{
					Gson gson = new Gson();
					String jsonString = gson.toJson(bizdata);

					MFileBean fileBean = gson.fromJson(jsonString, new TypeToken<MFileBean>()
					{
					}.getType());

					Log.d(TAG, "上传声音成功" + fileBean.getFile_id());
					mDiary.setAudio_id(String.valueOf(fileBean.getFile_id()));
					Log.d(TAG, "current audio is" + fileBean.getFile_id());
					synNote(mDiary);

				}

				@Override
				public void onResultError(MError error)
				{
					if (mSynLisner != null)
					{
						mSynLisner.onError(bean,type);
					}

				}

				@Override
				public void onFailure(String mString, HttpException mException)
				{
					if (mSynLisner != null)
					{
						mSynLisner.onError(bean,type);
					}
				}
			});
		}
		else
		{
			Log.d(TAG, "k开始同步一整篇日记else ");

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			// As in the update post, add_time is sent as client_update_time.
			params.add(new BasicNameValuePair("client_update_time", mDiary.getAdd_time()));

			params.add(new BasicNameValuePair("content", mDiary.getContent()));

			params.add(new BasicNameValuePair("diary_date", mDiary.getDiary_date()));
			Log.d("NIHAO", mDiary.getDiary_date() + "-------------------------------------------");

			params.add(new BasicNameValuePair("img_ids", mDiary.getImg_ids()));

			params.add(new BasicNameValuePair("audio_id", mDiary.getAudio_id()));

			params.add(new BasicNameValuePair("visible_flag", String.valueOf(mDiary.getVisible_flag())));

			params.add(new BasicNameValuePair("owner_flag", String.valueOf(mDiary.getOwner_flag())));

			// No id is sent; the server assigns one, and the success handler stores it in
			// server_key_id.
			ApiClient.post(ApiClient.NOTE_ADD, params, new ApiClient.NetWorkLisner()
			{

				@Override
				public void onStop()
				{
					Log.d(TAG, "肿么了");
				}

				@Override
				public void onStart()
				{
					Log.d(TAG, "onStart 开始同步数据了，啦啦啦");

				}

				@Override
				public void onResultSuccess(JsonElement bizdata)
				{
					Log.d(TAG, "onSuccess" + bizdata.toString());

					Gson gson = new Gson();
					Diary updateData = gson.fromJson(bizdata.getAsJsonObject(), Diary.class);

					// The server's state is copied onto the same diary object, so the bean field
					// and any caller holding that diary see the synced values.
					mDiary.setUpdate_time(updateData.getUpdate_time());
					mDiary.setClient_update_time(updateData.getClient_update_time());
					mDiary.setFamily_id(updateData.getFamily_id());
					// Keeps the local id and records the server's id separately, which matches the
					// check start() makes on server_key_id for later updates.
					mDiary.setServer_key_id(updateData.getId());
					mDiary.setClient_status(Diary.CLIENT_STATUS_SERVER);
					mDiary.setModify_user_ids(updateData.getModify_user_ids());
					mDiary.setDeleted(updateData.getDeleted());
					mDiary.setOwner_flag(updateData.getOwner_flag());
					mDiary.setVisible_flag(updateData.getVisible_flag());

					mDiary.setAdd_time(updateData.getAdd_time());
					mDiary.setContent(updateData.getContent());
					mDiary.setDiary_date(updateData.getDiary_date());
					mDiary.setAudio_id(updateData.getAudio_id());

					mDiary.setAdd_user_id(updateData.getAdd_user_id());

					bean=mDiary;

					try
					{
						Log.d(TAG, "mSynLisner" + mSynLisner + mDiary.toString());
						mSynLisner.onCompleted(bean,type);
					} catch (Exception e)
					{
						Log.d(TAG, "e" + e);
						e.printStackTrace();
					}

				}

				@Override
				public void onResultError(MError error)
				{
					Log.d(TAG, "onError 同步过程出现问题" + error.getError_info());
					if (mSynLisner != null)
					{
						// A failed post leaves client_status as it was, and any uploads finished
						// earlier in this chain stay recorded in img_ids and audio_id.
						mSynLisner.onError(bean,type);
					}

				}

				@Override
				public void onFailure(String mString, HttpException mException)
				{
					Log.d(TAG, "onError fail" + mString + mException);
					if (mSynLisner != null)
					{
						mSynLisner.onError(bean,type);
					}
				}
			});
		}
	}
}
