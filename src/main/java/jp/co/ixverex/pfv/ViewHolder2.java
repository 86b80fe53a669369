package jp.co.ixverex.pfv;

import android.widget.TextView;

// ビューホルダ2
class ViewHolder2 {
	// テキストビュー
	TextView text1;
} // class ViewHolder2
