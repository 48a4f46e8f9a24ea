/*
 * Shows the app's build version name and makes one layout open a fixed web address through the
 * system.
 */
package com.cv.ProfitmartLms.xFragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cv.ProfitmartLms.BuildConfig;
import com.cv.ProfitmartLms.R;

public class AboutusFragment extends BaseFragment {

	public static AboutusFragment newInstance(){
		return new AboutusFragment();
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.aboutus_screen;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		TextView versionTv = view.findViewById(R.id.versionTv);
		// VERSION_NAME comes from the generated build config, so the text always matches the
		// installed build.
		versionTv.setText(BuildConfig.VERSION_NAME);
		// ACTION_VIEW with a parsed URI lets the system pick which installed app opens the
		// address.
		view.findViewById(R.id.xtremLayout).setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor-site.example/"))));
	}
}
