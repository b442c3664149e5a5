/*
 * Turns a parsed jsoup page into a list of Information objects. It treats each body element with a
 * bgcolor attribute as one table row and reads fixed cell positions from it.
 */
package org.torbebex.xuanjianghui.utils;

import java.util.ArrayList;
import java.util.List;

import org.torbebex.xuanjianghui.model.Information;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class DocumentToList  implements Constant{

	/**
	 * These fields are overwritten on every getList call and only carry the last row parsed.
	 */
	private Document document = null;
	private Elements trElements = null;
	private Element trElement = null;
	private Information info = null;
	
	public List<Information> getList(Document doc){
		List<Information> list = new ArrayList<Information>();
		document = doc;
		if(document!=null) {
			// Every element in the body that has a bgcolor attribute counts as a candidate row,
			// whatever its value.
			trElements = document.body().getElementsByAttribute("bgcolor");
			// If all rows together hold no text, the method returns an empty list. A null document
			// also returns an empty list.
			if(!trElements.text().equals("")){
				trElement = trElements.get(0);
				// Reads at most 30 rows (indexes 0 to 29), and no more than the page has, and stops
				// early at the first row with no text.
				for(int i = 0; i<= 29 && i < trElements.size(); i++){
					trElement = trElements.get(i);
					if(trElement.text().equals("")) return list;
					// Cell 1 holds two elements, and the first one supplies both its text and its
					// href. Cells 2, 3 and 5 supply the other text fields, and cell 4 is skipped.
					info = new Information(
							trElement.child(1).child(0).text(),
							trElement.child(1).child(1).text(),
							trElement.child(2).text(),
							trElement.child(3).text(),
							trElement.child(5).text(),
							null,
							trElement.child(1).child(0).attr("href")
							);
					list.add(info);
				}
			} 
		}

		
		return list;
	}
	
}
