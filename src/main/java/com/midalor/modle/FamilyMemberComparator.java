/*
 * Comparator that ranks every pair of family members as equal, so a stable sort leaves a member
 * list in its input order.
 */
package com.midalor.modle;

import java.util.Comparator;

/**
 * 家庭成员比较器，目前所有成员视为相等
 * 
 */
public class FamilyMemberComparator implements Comparator<FamilyMember> {

	@Override
	public int compare(FamilyMember lhs, FamilyMember rhs) {
		return 0;
	}

}
