/*
 * Holds one string, text1, set once from the constructor argument.
 */
package jp.co.ixverex.pfv;

///////////////////////////////////////////////////////
// mytext定義用クラス
//////////////////////////////////////////////////////

class myTextClass {
	String text1; // テキスト1

	
	public myTextClass(String txt) {
		super();

		text1 = txt;

	}
}
