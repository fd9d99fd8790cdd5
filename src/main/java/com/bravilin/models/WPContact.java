/*
 * Models one contact row for the contact list adapter, filled either from a phone contact through
 * the constructor or from a Facebook friend JSON object through setFBData.
 * getContactPhoneContentValue flattens the contact into ContentValues with at most two phone
 * numbers and two emails, always tagged with the phone account type. setFBData marks the contact
 * as Facebook, copies name and id, and derives the picture URL from the id.
 */
package com.bravilin.models;

import android.content.ContentValues;
import android.text.TextUtils;

import com.bravilin.adapter.WPMasterContactListAdapter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A row in the WP contact list adapter.
 */
public class WPContact extends WPMasterContactListAdapter.Row{

	/**
	 * Values used for mContactType and for the contact_account_type key in the ContentValues.
	 */
	public static final String WP_ACCOUNT_TYPE_WP = "account_wp";
	public static final String WP_ACCOUNT_TYPE_FB = "account_fb";
	public static final String WP_ACCOUNT_TYPE_PH = "account_ph";
	
	private String mContactFBId;
	private String mContactId;//separate Social network Id from Phone contact ID
	private String mDisplayName;
	private String mImgUri;
	private String mContactType;
	private List<String> mPhoneList;
	private List<String> mEmail;
	
	public WPContact() {
		
	}


	/**
	 * Leaves the Facebook id and the contact type null.
	 */
	public WPContact(String id, String displayName,List<String> email, String imgUri,
			List<String> phoneList) {
		this.mContactId=id;
		this.mDisplayName =displayName;
		this.mImgUri=imgUri;
		this.mPhoneList=phoneList;
		this.mEmail=email;
	}

	public void setDisplayName(String displayName){
		this.mDisplayName=displayName;
	}
	public void setmEmail(List<String> email){
		this.mEmail=email;
	}
	public void setmImgUri(String imgUri){
		this.mImgUri=imgUri;
	}
	public void setmContactFBId(String contactFBId){
		this.mContactFBId=contactFBId;
	}
	public void setmContactId(String contactId){
		this.mContactId= contactId;
	}
	public void setmPhoneList(List<String> phoneList){
		this.mPhoneList=phoneList;
	}
	public void setmContactType(String contactType){
		this.mContactType=contactType;
	}
	
	
	public String getDisplayName() {
		return mDisplayName;
	}
	public String getmContactType(){
		return mContactType;
	}
	public List<String> getmEmailList(){
		return mEmail;
	}
	public String getmImgUri(){
		return mImgUri;
	}
	public String getmContactId(){
		return mContactId;
	}
	public String getmContactFBId(){
		return mContactFBId;
	}
	public List<String> getmPhoneList(){
		return mPhoneList;
	}
	
    public ContentValues getContactPhoneContentValue() {
        ContentValues contentV = new ContentValues();
        // The account type is always the phone constant, whatever mContactType holds.
        contentV.put("contact_account_type", WP_ACCOUNT_TYPE_PH);
        contentV.put("name", getDisplayName());
        contentV.put("id", getmContactId());
        contentV.put("image_uri", getmImgUri());
        // Only the first two numbers are written: phones ["A","B","C"] give phone_number_1 "A" and
        // phone_number_2 "B", and "C" is dropped; a null or empty list writes no phone keys.
        if (getmPhoneList()!= null && getmPhoneList().size()>0) {
        	if (getmPhoneList().size()==1) {
        		contentV.put("phone_number_1", getmPhoneList().get(0));
        	}else {
        		contentV.put("phone_number_1", getmPhoneList().get(0));
        		contentV.put("phone_number_2", getmPhoneList().get(1));
			}
        	
		}
        // Emails follow the same rule: at most two, email_1 then email_2, and none for a null or
        // empty list.
        if (getmEmailList()!= null && getmEmailList().size()>0) {
        	if (getmEmailList().size()==1) {
        		contentV.put("email_1", getmEmailList().get(0));
        	}else {
        		contentV.put("email_1", getmEmailList().get(0));
        		contentV.put("email_2", getmEmailList().get(1));
			}
        	
		}
        
		return contentV;
	}

  
    /**
     * A null object does nothing; otherwise the type is set to Facebook first, even if name or id
     * is missing, and after a JSONException the fields already set are kept.
     */
    public void setFBData(JSONObject fbData){
		if (fbData!= null) {
			try {
				// Set FB contacts parameters
				setmContactType(WP_ACCOUNT_TYPE_FB);
				if (fbData.has("name")) {
					setDisplayName(fbData.getString("name"));
				}
				if (fbData.has("id")) {
					setmContactFBId(fbData.getString("id"));
					// The same id is stored as the Facebook id and used to build the image URI.
					setWPFBContactImage(fbData.getString("id"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
    
	/**
	 * A null or empty id leaves the image URI unchanged; otherwise the URI becomes the Graph API
	 * large picture address for that id.
	 */
	public void setWPFBContactImage(String fbAcountId){
		if(!TextUtils.isEmpty(fbAcountId)){
			 // Create image url using FB account id
			setmImgUri("https://graph.facebook.com/"+fbAcountId+"/picture?type=large");
		}
	}

}
