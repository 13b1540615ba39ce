package com.soldalio.cipl;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits a blob into rows on '\n' and each row into columns on '\t', unescaping cells when an
 * escape char is given.
 */
public class CSplitBlob {

	public CSplitBlob (String blob, char escapeChar){
		split(blob, escapeChar);
	}
	public CSplitBlob (String blob){
		// (char)0 turns unescaping off.
		this(blob, (char)0);
	}
	
	public boolean isArray(){
		return m_isArray;
	}
	public int getNumberRows(){
		return m_numberRows;
	}
	public int getNumberCols(int row){
		if (m_cols==null) return 0;
		// Rows past the end give 0 columns; m_cols is null only for a null blob.
		if (row>=m_numberRows) return 0;
		return m_cols[row].length;
	}
	
	public String  getRow(int no){
		if (no>=m_numberRows) return null;
		return m_rows[no];
	}
	
	public String getItem(int row_no, int col_no){
		if (row_no<m_numberRows && col_no<m_cols[row_no].length) return m_cols[row_no][col_no];
		else return null;
	}
	
	public void  print(){
		if (m_rows==null) return;

		for(int i = 0; i< m_numberRows; i++){
			if (m_isArray) System.out.print("[" + i + "] ");
			for (int j = 0; j<m_cols[i].length; ++j){
				if (j!=0) System.out.print(" ");
				System.out.print("\""+m_cols[i][j]+"\"");
			}
			System.out.print("\n");
		}
	}
	
	public static String unescapeString(String multiLineString, char escapecode){
		if (escapecode!=0 && multiLineString.indexOf(escapecode)>=0){
			String pattern = String.format("\\u%04x", (int)escapecode);
			
			String pattern_t = pattern + "t";
			String pattern_n = pattern + "n";
			String pattern_e = pattern + pattern;

			// One pass from the left, so the char after an escaped escape char is never read as t or n.
			// quoteReplacement keeps an escape char such as '$' or '\\' from being read as a group
			// reference.
			Matcher m = Pattern.compile(pattern_t + "|" + pattern_n + "|" + pattern_e).matcher(multiLineString);
			StringBuffer unescape = new StringBuffer();
			while (m.find()){
				char c = m.group().charAt(1);
				m.appendReplacement(unescape, Matcher.quoteReplacement(c=='t' ? "\t" : c=='n' ? "\n" : String.valueOf(escapecode)));
			}
			m.appendTail(unescape);
			
			return unescape.toString();
		}
		
		return multiLineString;
	}
	
	private int split(String multiLineString, char escape_ch){
		int i, j;
		
		m_multLineString = multiLineString;
		m_escapecode = escape_ch;
		
		// No string
		if (m_multLineString==null){
			m_rows = null;
			m_cols = null;
			m_isArray = false;
			return 0;
		}
		
		// check blob type
		m_isArray = m_multLineString.indexOf('\n')>=0;

		// split each row by '\n'
		m_rows = m_multLineString.split("\n", -1);
		
		// The negative limit keeps every line and the trailing empty strings, so "a\nb\n" gives
		// ["a","b",""] and the newline check below leaves 2 rows. An empty blob gives one empty row.
		// Any '\n' marks the blob as an array, even "a\n" with one row.
		m_numberRows = m_rows.length;
		
		// there are two case:
		// with new line in the end, or without new line in the end
		if (m_multLineString.length()>0 && m_multLineString.charAt(m_multLineString.length()-1)=='\n'){
			m_numberRows--;			
		}
		
		// split each column by '\t'
		m_cols = new String[m_numberRows][];
		for(i = 0; i<m_numberRows; ++i){
			// Trailing tabs keep their empty columns: "a\t" gives ["a",""]. Cells are unescaped
			// only after splitting, so an escaped tab stays inside its cell.
			m_cols[i] = m_rows[i].split("\t", -1);
			
			if (m_escapecode!=0 && m_rows[i].indexOf(m_escapecode)>=0){
				for(j = 0; j<m_cols[i].length; ++j){
					if (m_cols[i][j].indexOf(m_escapecode)>=0){
						m_cols[i][j] = unescapeString(m_cols[i][j], m_escapecode);
					}
				}				
			}
		}
		return i;
	}
	
	private String	m_multLineString;
	private String[] m_rows;	
	private String[][] m_cols;
	private int		m_numberRows;
	private boolean	m_isArray;
	private char	m_escapecode;
}
