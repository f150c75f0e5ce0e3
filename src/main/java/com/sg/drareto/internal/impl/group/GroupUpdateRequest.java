package com.sg.drareto.internal.impl.group;

import com.alibaba.fastjson.JSON;
import com.sg.drareto.internal.AbstractBaseMemberRequest;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.member.MemberInfo;

/**
 * 修改群组资料 (owner only). POST (the base default), on the same path that
 * GroupProfileShowRequest reads with GET.
 */
public class GroupUpdateRequest extends AbstractBaseMemberRequest {

	public GroupUpdateRequest(AbstractRequestCallBack callBack,
			MemberInfo memberInfo) {
		super(callBack, memberInfo);
	}

	private int groupId;
	private String groupName;
	private String avatar;
	private int provinceId;
	private int cityId;
	private int districtId;
	private String description;

	@Override
	public String getApiMethodName() {
		return "/api/v1/group/profile";
	}

	@Override
	protected void initTxtParams() {
		txtParams.put("groupId", groupId);
		txtParams.put("groupName", groupName);
		txtParams.put("avatar", avatar);
		txtParams.put("provinceId", provinceId);
		txtParams.put("cityId", cityId);
		txtParams.put("districtId", districtId);
		txtParams.put("description", description);
	}

	@Override
	public EntityWrapper analysisResponseData(String responseBody) {
		return JSON.parseObject(responseBody, EntityWrapper.class);
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setProvinceId(int provinceId) {
		this.provinceId = provinceId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public void setDistrictId(int districtId) {
		this.districtId = districtId;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
