/*
 * Holds small static checks: main shows that a list passed to a method is changed in place, and
 * isOK tests a string against a strict date pattern.
 */
package test;

import flex.messaging.io.ArrayList;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.List;

public class Test {
	public static void main(String[] args) {
		List<Integer> list = new ArrayList();
		list.add(0);
		Test.Testa(list);
		// Testa adds to the same list object, so this prints 3.
		System.out.println(list.size());
	}
	public static  void Testa(List<Integer> list){
		list.add(1);
		list.add(2);
	}
   
	protected Test() {
	}
	
	public static boolean isOK(String str) {
		SimpleDateFormat fm = new SimpleDateFormat("yyyy/MM/dd");
		fm.setLenient(false);
		try {
			ParsePosition pos = new ParsePosition(0);
			// Non-lenient parsing rejects impossible dates, and the index check rejects trailing
			// text such as "2020/01/05x".
			if (fm.parse(str, pos) == null || pos.getIndex() != str.length()) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
		
	}
	
	
	
}
