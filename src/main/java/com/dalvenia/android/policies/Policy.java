/*
 * Holds one policy's type, name and status, with setters that return this so both screens can
 * build their lists in chained calls.
 */
package com.dalvenia.android.policies;

import com.dalvenia.android.Utilities;

public class Policy {

	/**
	 * Status codes run from 0 to 3; these are the values the edit dialog stores and the row labels
	 * read.
	 */
	public static final int POLICY_STATUS_OFF = 0;
	public static final int POLICY_STATUS_NO = 1;
	public static final int POLICY_STATUS_ASK_ME = 2;
	public static final int POLICY_STATUS_YES = 3;

	private int type = -1;
	private int status = POLICY_STATUS_OFF;
	private String name = null;

	/**
	 * Valid only when the policy is non-null, its type was changed from -1 and its name is not
	 * empty; invalid policies are skipped or left unchanged when rows are built.
	 */
	public static boolean isPolicyValid(Policy policy) {
		boolean valid = false;

		if (policy != null) {

			if (policy.getType() != -1) {

				if (Utilities.isNotEmpty(policy.getName())) {
					valid = true;
				}
			}
		}
		return valid;
	}

	public int getType() {
		return type;
	}

	public Policy setType(int type) {
		this.type = type;
		return this;
	}

	public int getStatus() {
		return status;
	}

	public Policy setStatus(int status) {
		this.status = status;
		return this;
	}

	public String getName() {
		return name;
	}

	public Policy setName(String name) {
		this.name = name;
		return this;
	}
}
