/*
 * Holds one user's profile as a serializable bean. The fields are filled through the 24-argument
 * constructor or the setters. Most String getters turn a null field into an empty string, so
 * callers can display the value without a null check. getId, getList, getNo and the three im
 * getters return the raw field, which may be null. Two getters derive their result from stored
 * fields: getAlwaysName picks the first non-empty of name, userName and mobile, and getClearSex
 * maps the sex codes "1" and "2" to Chinese words.
 */
package com.albetia.youguang.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class UserInfoBean implements Serializable {
	
	/**
	 * Fixed stream version id; Java serialization rejects a stored stream whose id differs, so
	 * changing it stops earlier serialized instances from being read back.
	 */
	private static final long serialVersionUID = -4724988083249663398L;
	/** userId **/
	private Long id;
	

	/**
	 * 用户名
	 */
	private String userName;
	/**
	 * 头像
	 */
	private String profileImg;
	/**
	 * 用户手机号
	 */
	private String mobile;
	/**
	 * 邮箱
	 */
	private String email;
	/**
	 * 用户昵称
	 */
	private String name;
	/**
	 * 性别(1男2女)
	 */
	private String sex;
	/**
	 * 地区ID
	 */
	private String regionId;
	/**
	 * 地址信息
	 */
	private String address;
	
	/**
	 * 公司名称
	 */
	private String organName;
	/**
	 * 职务
	 */
	private String officeName;

	/**
	 * 工号
	 */
	private String userNameFlag;

	/**
	 * 用户编号
	 */
	private String no;

	/**
	 * 固定电话
	 */
	private String phone;
	
	/**
	 * 短号
	 */
	private String shortMobile;
	/**
	 * 短固定
	 */
	private String shortPhone;
	/**
	 * 用户环信的username
	 */
	private String imUserName;
	/**
	 * 环信的用户密码
	 */
	private String imPassword;
	/**
	 * 职位
	 */
	private String userPosition;

	/**
	 * 内部联系电话:
	 */
	private String companyMobile;

	/**
	 * imUserId
	 */
	private String imUserId;

	/**
	 * 签名
	 */
	private String sign;

	/**
	 * 背景
	 */
	private String background;

	/**
	 * 用于多公司切换的集合
	 */
	private List<CompanyBean> list;
	
	/**
	 * Parameter order does not follow field order: imUserName and imPassword come last, after
	 * list, so positional callers must pass them at the end; each argument is stored as given,
	 * nulls included.
	 */
	public UserInfoBean(Long id,String userName, String profileImg, String mobile,
			String email, String name, String sex, String regionId,
			String address, String organName, String officeName,
			String userNameFlag, String no, String phone, String shortMobile,
			String shortPhone, String userPosition, String companyMobile,
			String imUserId, String sign, String background, List<CompanyBean> list,String imUserName,String imPassword) {
		super();
		this.id = id;
		this.userName = userName;
		this.profileImg = profileImg;
		this.mobile = mobile;
		this.email = email;
		this.name = name;
		this.sex = sex;
		this.regionId = regionId;
		this.address = address;
		this.organName = organName;
		this.officeName = officeName;
		this.userNameFlag = userNameFlag;
		this.no = no;
		this.phone = phone;
		this.shortMobile = shortMobile;
		this.shortPhone = shortPhone;
		this.userPosition = userPosition;
		this.companyMobile = companyMobile;
		this.imUserId = imUserId;
		this.sign = sign;
		this.background = background;
		this.list = list;
		this.imUserName = imUserName;
		this.imPassword = imPassword;
	}

	/**
	 * Leaves every field null; most getters then report those fields as empty strings.
	 */
	public UserInfoBean() {
	}


	public String getAddress() {
		// Null becomes "", so for callers a stored empty string and an unset value look the same;
		// the same pattern recurs in most getters below.
		return address==null?"":address;
	}

	/**
	 * 获取一直有的字段
	 */
	public String getAlwaysName() {
		// TextUtils.isEmpty treats null and "" alike, so name="" with userName="zhang" yields
		// "zhang"; the final branch returns mobile without checking it, so when all three are
		// empty the result is whatever mobile holds, null included, unlike getMobile.
		if (!TextUtils.isEmpty(name)) {
			return name;
		} else if (!TextUtils.isEmpty(userName)) {
			return userName;
		} else {
			return mobile;
		}
	}

	public String getBackground() {
		return background==null?"":background;
	}

	/**
	 * 性别的文字形式
	 */
	public String getClearSex() {
		// TextUtils.equals tolerates null, so a null sex falls through to ""; any other code, for
		// example "0", also gives "".
		if (TextUtils.equals("1", sex)) {
			return "男";
		} else if (TextUtils.equals("2", sex)) {
			return "女";
		} else {
			return "";
		}
	}

	public String getCompanyMobile() {
		return companyMobile==null?"":companyMobile;
	}

	public String getEmail() {
		return email==null?"":email;
	}

	/**
	 * Returns the boxed Long as stored, so callers must check for null before unboxing it.
	 */
	public Long getId() {
		return id;
	}

	/**
	 * Unlike most getters here, this and the next two return the field with no null-to-empty
	 * substitution.
	 */
	public String getImPassword() {
		return imPassword;
	}

	public String getImUserId() {
		return imUserId;
	}

	public String getImUserName() {
		return imUserName;
	}

	/**
	 * Returns the stored list reference itself, so changes made through it change this bean; null
	 * when never set.
	 */
	public List<CompanyBean> getList() {
		return list;
	}

	public String getMobile() {
		return mobile==null?"":mobile;
	}

	public String getName() {
		return name==null?"":name;
	}

	/**
	 * Returns the raw field, so the result may be null.
	 */
	public String getNo() {
		return no;
	}

	public String getOfficeName() {
		return officeName==null?"":officeName;
	}

	public String getOrganName() {
		return organName==null?"":organName;
	}

	public String getPhone() {
		return phone==null?"":phone;
	}

	public String getProfileImg() {
		return profileImg==null?"":profileImg;
	}

	public String getRegionId() {
		return regionId==null?"":regionId;
	}

	/**
	 * Returns the stored code ("1", "2" or anything else) rather than text; use getClearSex for
	 * display.
	 */
	public String getSex() {
		return sex==null?"":sex;
	}

	public String getShortMobile() {
		return shortMobile==null?"":shortMobile;
	}

	public String getShortPhone() {
		return shortPhone==null?"":shortPhone;
	}

	public String getSign() {
		return sign==null?"":sign;
	}

	public String getUserName() {
		return userName==null?"":userName;
	}

	public String getUserNameFlag() {
		return userNameFlag==null?"":userNameFlag;
	}
	
	public String getUserPosition() {
			return userPosition==null?"":userPosition;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public void setCompanyMobile(String companyMobile) {
		this.companyMobile = companyMobile;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setImPassword(String imPassword) {
		this.imPassword = imPassword;
	}

	public void setImUserId(String imUserId) {
		this.imUserId = imUserId;
	}

	public void setImUserName(String imUserName) {
		this.imUserName = imUserName;
	}

	public void setList(List<CompanyBean> list) {
		this.list = list;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public void setOfficeName(String officeName) {
		this.officeName = officeName;
	}

	public void setOrganName(String organName) {
		this.organName = organName;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setProfileImg(String profileImg) {
		this.profileImg = profileImg;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setShortMobile(String shortMobile) {
		this.shortMobile = shortMobile;
	}

	public void setShortPhone(String shortPhone) {
		this.shortPhone = shortPhone;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUserNameFlag(String userNameFlag) {
		this.userNameFlag = userNameFlag;
	}

	public void setUserPosition(String userPosition) {
		this.userPosition = userPosition;
	}

	@Override
	public String toString() {
		// Prints every field except id and list, reading the fields directly so nulls show as
		// "null"; the sign field appears under the label signature.
		return "UserInfoBean{" +
				"userName='" + userName + '\'' +
				", profileImg='" + profileImg + '\'' +
				", mobile='" + mobile + '\'' +
				", email='" + email + '\'' +
				", name='" + name + '\'' +
				", sex='" + sex + '\'' +
				", regionId='" + regionId + '\'' +
				", address='" + address + '\'' +
				", organName='" + organName + '\'' +
				", officeName='" + officeName + '\'' +
				", userNameFlag='" + userNameFlag + '\'' +
				", no='" + no + '\'' +
				", phone='" + phone + '\'' +
				", shortMobile='" + shortMobile + '\'' +
				", shortPhone='" + shortPhone + '\'' +
				", imUserName='" + imUserName + '\'' +
				", imPassword='" + imPassword + '\'' +
				", userPosition='" + userPosition + '\'' +
				", companyMobile='" + companyMobile + '\'' +
				", signature='" + sign + '\'' +
				", background='" + background + '\'' +
				'}';
	}
}
