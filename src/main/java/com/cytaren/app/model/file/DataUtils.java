package com.cytaren.app.model.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cytaren.app.bean.ChatSession;
import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.model.constants.AppConstants;

import java.util.List;

public final class DataUtils {

	// Maps a server category id to its local index; unknown ids map to 9.
	public static int toCategoryIndex(int categoryId) {
		switch (categoryId) {
		case 11:
			return 2;
		case 12:
			return 0;
		case 13:
			return 5;
		case 14:
			return 1;
		case 18:
			return 3;
		case 24:
			return 8;
		case 26:
			return 6;
		case 29:
			return 4;
		case 30:
			return 7;
		default:
			break;
		}
		return 9;
	}

	
	/**
	 * Null or empty input returns null without calling the decoder.
	 */
	public static Bitmap decodeBitmap(byte[] imageData) {
		if (imageData == null || imageData.length == 0) {
			return null;
		} else {
			return BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
		}
	}
	
	/**
	 * Each flags element is a String[] of {id, text}. Each flag marks only the first user with
	 * that id, and the list is changed in place and returned. pendingCount rises once per matched
	 * flag, so duplicate flag ids count again. A cast or parse failure stops the merge but keeps
	 * marks already made.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static List mergeUserFlags(List users, List flags){
				
		try{
			if(users != null && users.size() != 0 && flags != null && flags.size() !=0){

				int num = users.size();
				int fNum = flags.size();
							
				for(int i=0;i<fNum;i++){					
					String id = ((String[])flags.get(i))[0];						
					int fId = Integer.parseInt(id);
					for(int j=0;j<num;j++){
						if(((UserInfo)users.get(j)).userId == fId){
							((UserInfo)users.get(j)).isNew = true;
							((UserInfo)users.get(j)).noticeId  = ((String[])flags.get(i))[1];
							AppConstants.pendingCount++;
							break;
						}
					}
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		return users;
	}
	
	/**
	 * Same merge for ChatSession entries, but without touching pendingCount.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static List mergeSessionFlags(List sessions, List flags){
		
		try{
			if(sessions != null && sessions.size() != 0 && flags != null && flags.size() !=0){
	
				int num = sessions.size();
				int fNum = flags.size();
							
				for(int i=0;i<fNum;i++){					
					String id = ((String[])flags.get(i))[0];						
					int fId = Integer.parseInt(id);
					for(int j=0;j<num;j++){
						if(((ChatSession)sessions.get(j)).messageId == fId){
							((ChatSession)sessions.get(j)).unread = true;
							((ChatSession)sessions.get(j)).messageKey  = ((String[])flags.get(i))[1];
							break;
						}
					}
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		return sessions;
	}
	
}
