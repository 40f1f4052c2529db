/*
 * Overrides only the layout and the next-step intent of its parent. nextIntent reads the trimmed
 * nickname field and shows a toast and returns null when it is empty. Otherwise it builds a
 * PasswordActivity intent carrying the nickname, leaving the mobile argument unused.
 */
package com.zaldetor.torlenor.login;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import com.zaldetor.torlenor.common.AndroidUtils;
import com.torlenor.user2.R;

/** Registration's first step: the verify-code screen of ForgetPasswordActivity with a nickname, going on to PasswordActivity. */
public class RegisterActivity extends ForgetPasswordActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_register;
	}

	@Override
	protected Intent nextIntent(String mobile) {
		String nickName = ((EditText)findViewById(R.id.name)).getText().toString().trim();
		if (TextUtils.isEmpty(nickName)) {
			AndroidUtils.showShortToast(this, "请输入昵称");
			return null;
		}
		Intent intent = new Intent(this, PasswordActivity.class);
		intent.putExtra(PasswordActivity.EXTRA_NICK_NAME, nickName);
		return intent;
	}
}
