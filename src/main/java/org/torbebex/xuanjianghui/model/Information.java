/*
 * Holds one recruitment talk listing as public mutable fields and carries it between Android
 * components as a Parcelable. The three constructors differ in how they set the collection and
 * alarm flags. The seven-argument one gives an uncollected record with no alarm, and the
 * nine-argument one, used when loading from the database, gives a collected record with the given
 * alarm settings. The ten-argument one sets every field and is the one CREATOR uses. Serialization
 * goes through a Bundle, so writeToParcel and createFromParcel must use identical keys.
 */
package org.torbebex.xuanjianghui.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/*
 * 宣讲会信息的载体。
 * 继承Parcelable接口，使此对象可通过序列化在Activity之间或
 * Activity、Service等之间传递。
 */
public class Information implements Parcelable{
	
	public String companyName;//公司名称
	public String universityName;//宣讲会举办学校名称
	public String holdTime;//宣讲会举办时间
	public String holdPlace;//宣讲会举办地点
	/**
	 * Kept as text rather than a number, both here and in the database column.
	 */
	public String clickQuantity;//被查看次数
	public String majors;//要求专业
	public String pageLink;//原帖链接地址
	public boolean isCollected;//标记本条信息是否已收藏
	public boolean hasAlarm;//标记本条信息是否设置闹钟提醒
	public String alarmTime;//如果有闹钟提醒，标记闹钟提醒时间。（在配置闹钟时使用）
	
	public Information(String companyName,String universityName,
			String holdTime,String holdPlace,String clickQuantity,
			String majors,String pageLink){
		this.companyName = companyName;
		this.universityName = universityName;
		this.holdTime = holdTime;
		this.holdPlace = holdPlace;
		this.clickQuantity = clickQuantity;
		this.majors = majors;
		this.pageLink = pageLink;
		isCollected = false;
		hasAlarm = false;
		alarmTime = null;
	}
	
	/*
	 * 用于已收藏信息，isCollected默认为true，闹钟设置及闹钟时间为传递值。
	 */
	public Information(String companyName,String universityName,
			String holdTime,String holdPlace,String clickQuantity,
			String majors,String pageLink,boolean hasAlarm,String alarmTime){
		this.companyName = companyName;
		this.universityName = universityName;
		this.holdTime = holdTime;
		this.holdPlace = holdPlace;
		this.clickQuantity = clickQuantity;
		this.majors = majors;
		this.pageLink = pageLink;
		isCollected = true;
		this.hasAlarm = hasAlarm;
		this.alarmTime = alarmTime;
	}
	
	/*
	 * 可指定全部字段的构造器，反序列化时调用。
	 */
	public Information(String companyName,String universityName,
			String holdTime,String holdPlace,String clickQuantity,
			String majors,String pageLink,boolean isCollected,boolean hasAlarm,String alarmTime){
		this.companyName = companyName;
		this.universityName = universityName;
		this.holdTime = holdTime;
		this.holdPlace = holdPlace;
		this.clickQuantity = clickQuantity;
		this.majors = majors;
		this.pageLink = pageLink;
		this.isCollected = isCollected;
		this.hasAlarm = hasAlarm;
		this.alarmTime = alarmTime;
	}
	
	/*
	 * 获取此对象描述信息。
	 * 返回值格式：
	 * [我分享了一条宣讲会信息！]举办时间-公司名称-学校名称-举办地点
	 */
	public String getDescription(){
		// After a fixed prefix, the fields are joined with hyphens in the order time, company,
		// university, place; a null field shows up as the text "null".
		StringBuffer sb = new StringBuffer("[我分享了一条宣讲会信息！]");
		sb.append(holdTime);
		sb.append("-");
		sb.append(companyName);
		sb.append("-");
		sb.append(universityName);
		sb.append("-");
		sb.append(holdPlace);
		
		return sb.toString();
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}

	/*
	 * 使用Bundle作为载体进行序列化。
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Wrapping the fields in a Bundle means values are found by key rather than by write
		// order. A missing key reads back as null for strings and false for booleans.
		Bundle bundle = new Bundle();
		bundle.putString("Company_Name", companyName);
		bundle.putString("University_Name", universityName);
		bundle.putString("Time_to_Hold", holdTime);
		bundle.putString("Place_to_Hold", holdPlace);
		bundle.putString("Click_on_Quantity", clickQuantity);
		bundle.putString("majors", majors);
		bundle.putString("Page_Link", pageLink);
		bundle.putBoolean("is_collected", isCollected);
		bundle.putBoolean("has_alarm", hasAlarm);
		bundle.putString("alarm_time", alarmTime);
		bundle.writeToParcel(parcel, flags);
	}
	public static final Parcelable.Creator<Information> CREATOR = new Parcelable.Creator<Information>() {  
        public Information createFromParcel(Parcel in) {  
            // Must read exactly what writeToParcel wrote: a single Bundle at the current parcel
            // position.
            Bundle bundle = Bundle.CREATOR.createFromParcel(in);
            Information info = new Information(bundle.getString("Company_Name"),
            		bundle.getString("University_Name"), bundle.getString("Time_to_Hold"), 
            		bundle.getString("Place_to_Hold"), bundle.getString("Click_on_Quantity"), 
            		bundle.getString("majors"), bundle.getString("Page_Link"), 
            		bundle.getBoolean("is_collected"), bundle.getBoolean("has_alarm"), 
            		bundle.getString("alarm_time"));
            info.isCollected = bundle.getBoolean("is_collected");
            return info;
        }  
  
        // Lets the framework build typed arrays when a list of these objects is unparceled.
        public Information[] newArray(int size) {  
            return new Information[size];  
        }  
          
    };  
}
