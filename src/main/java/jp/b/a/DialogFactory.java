/*
 * Builds the dialog showDialog displays; showDialog calls show itself.
 */
package jp.b.a;

import android.app.Dialog;

interface DialogFactory {
	/**
	 * ダイアログを生成します。 show は呼ばなくていい
	 */
	Dialog createDialog(AdManager manager, AdManager.DisplayTiming timing);
}
