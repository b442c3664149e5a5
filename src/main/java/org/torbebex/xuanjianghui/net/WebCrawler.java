/*
 * Scrapes a recruitment talk listing site with Jsoup and turns its pages into Information lists,
 * keeping the last fetched pages and filters in one shared instance. Callers first call
 * getPageQuantity, which records the major filter and fetches page 1 of either the filtered
 * listing or a keyword search. getUniversities then reads school names from that listing page, and
 * a later getPageQuantity with a school name needs that map. getMainPageInfoList pages through
 * whichever mode was chosen and hands each document to DocumentToList. Network failures are
 * printed and become empty lists, zero page counts or an empty string.
 */
package org.torbebex.xuanjianghui.net;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.torbebex.xuanjianghui.model.Information;
import org.torbebex.xuanjianghui.utils.DocumentToList;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/*
 * 与互联网交互，获取搜索参数，更新宣讲会信息主页信息。
 */
public class WebCrawler {
	
	/**
	 * The site root can be overridden with the xjh.site system property; every request path is
	 * built under it.
	 */
	private static final String BASEURL = System.getProperty("xjh.site", "http://xjh.haitou.cc") + "/wh/"; // 起始网址
	/**
	 * Shared by all callers, so the document, url and filter fields below persist between calls.
	 */
	private static WebCrawler webCrawler = null;
	private Document mainDocument = null;// 该宣讲会主页面的Document
	private Document searchDocument = null;// 该搜索结果主页面的Document
	private HashMap<String, String> universityMap = null;// 记录各大学的名字以及在网站中对应的路径名
	private String url = null;// 该宣讲会主页面的网址
	private String searchUrl = null;// 该搜索结果主页面的网址
	/**
	 * Non-null after getPageQuantity was called with a major, which switches getMainPageInfoList
	 * to the search results.
	 */
	private String mMajor = null;// 标记是否进行了专业搜索

	private WebCrawler() {
	}

	/*
	 * 采用单例设计模式。
	 */
	public static WebCrawler getInstance() {
		if (webCrawler == null) {
			webCrawler = new WebCrawler();
		}
		return webCrawler;
	}

	/*
	 * 根据传入页面的值获取该页面的宣讲会信息条目列表
	 */
	public ArrayList<Information> getMainPageInfoList(int pageNum) {
		ArrayList<Information> list = new ArrayList<Information>();
		// Page 0, or no first page fetched yet, gives an empty list.
		if (mainDocument != null && pageNum != 0) {// 进行判空
			if (mMajor != null) {// 如果mMajor不为空，则表示用户在专业筛选中查询过，需要从搜索中取信息
				list = getSearchPageInfoList(pageNum);
			} else {
				// 在不进行专业筛选情况下，如果用户需要查看第1页，则直接取值mainDocument即可
				if (pageNum != 1) {
					// Page N lives under the base listing url. For example, page 3 with no school
					// or time filter is BASEURL + "uni-0/after/hold/page-3/". The fetched page
					// replaces mainDocument.
					String tempUrl = this.url + "hold/page-" + pageNum + "/";
					try {
						mainDocument = Jsoup
								.connect(tempUrl)
								.userAgent(
										"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.31 (KHTML, like Gecko) Chrome/26.0.1410.43 Safari/537.31")
								.timeout(10000).get();
					} catch (IOException e) {
						e.printStackTrace();
						// A failed fetch returns the empty list and leaves mainDocument as it was.
						return list;
					}

				}
				if (mainDocument != null) {// 再次进行判空
					DocumentToList documentToList = new DocumentToList();
					list.addAll(documentToList.getList(mainDocument));
				}

			}

		}
		return list;
	}

	/*
	 * 获取宣讲会学校列表，并记录各学校对应的网址路径
	 */
	public ArrayList<String> getUniversities() {
		ArrayList<String> list = new ArrayList<String>();
		// The map is rebuilt on each call, so it holds only the schools on the current listing
		// page.
		universityMap = new HashMap<String, String>();
		if (mainDocument != null) {
			Elements schools = mainDocument.body().getElementsByAttributeValue(
					"name", "univercity");
			for (int i = 0; i < schools.size(); i++) {
				Element school = schools.get(i);
				list.add(school.text());
				// The path value is the third segment of the link's href plus a slash: for
				// "/x/y/z" the split gives "", "x", "y", "z", and the value is "y/".
				// getPageQuantity appends it to BASEURL.
				universityMap.put(school.text(), school.child(0).attr("href")
						.split("/")[2] + "/");
			}
		}
		return list;
	}

	/*
	 * 根据用户设置的搜索专业，获取搜索结果总页数
	 */
	public int getSearchPageQuantity(String keyWord) {
		int num = 0;
		try {
			// Percent-encoding lets non-ASCII major names sit inside the URL path.
			keyWord = URLEncoder.encode(keyWord, "UTF-8") + "/";
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Search ignores the school and time filters and always uses uni-0.
		searchUrl = BASEURL + "uni-0/" + "search-" + keyWord;
		try {
			searchDocument = Jsoup
					.connect(searchUrl)
					.userAgent(
							"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.31 (KHTML, like Gecko) Chrome/26.0.1410.43 Safari/537.31")
					.timeout(10000).get();
		} catch (IOException e) {
			e.printStackTrace();
			searchDocument = null;
		}
		if (searchDocument != null) {// 进行判空
			Element pageDoc = searchDocument.body().getElementsByClass("cpr")
					.get(0);
			// The second space-separated word of the first "cpr" element is taken as a total item
			// count.
			num = Integer.parseInt(pageDoc.text().split(" ")[1]);
		}
		// Rounds up to pages of 30 items: 61 gives 61/30 = 2 plus 1 = 3 pages, 60 gives exactly 2,
		// and a failed fetch leaves 0 pages.
		if (num % 30 == 0) {
			num = num / 30;
		} else {
			num = num / 30 + 1;
		}
		return num;
	}

	/*
	 * 获取相应主页面的基础页数
	 */
	public int getPageQuantity(String university, String time_separator,
			String major) {
		// Stored before branching so later page requests know which mode is active; passing null
		// clears search mode.
		mMajor = major;
		int num;
		if (mMajor != null) {// 判断是否需要进行搜索
			num = getSearchPageQuantity(mMajor);
		} else {
			num = 0;
			url = BASEURL;
			if (university != null) {
				// The school name must come from the latest getUniversities call so that its path
				// is in the map.
				this.url += universityMap.get(university);
			} else {
				this.url += "uni-0/";
			}
			if (time_separator != null) {
				// Any non-null time_separator selects the before/ listing; null selects after/.
				url += "before/";
			} else {
				url += "after/";
			}
			try {
				mainDocument = Jsoup
						.connect(url)
						.userAgent(
								"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.31 (KHTML, like Gecko) Chrome/26.0.1410.43 Safari/537.31")
						.timeout(10000).get();
			} catch (IOException e) {
				e.printStackTrace();
				// Clearing mainDocument makes getMainPageInfoList and getUniversities return empty
				// lists until a later fetch succeeds.
				mainDocument = null;
			}
			if(mainDocument != null){//进行判空
				Elements pageElements = mainDocument.body().getElementsByClass(
						"cpr");
				Element page = pageElements.get(0);
				num = Integer.parseInt(page.text().split(" ")[1]);
			}
			if (num % 30 == 0) {
				num = num / 30;
			} else {
				num = num / 30 + 1;
			}
		}
		return num;
	}

	/*
	 * 根据传入页面的值获取该搜索页面的宣讲会信息条目列表
	 */
	public ArrayList<Information> getSearchPageInfoList(int pageNum) {
		ArrayList<Information> list = new ArrayList<Information>();
		if (searchDocument != null && pageNum != 0) {// 进行判空
			// 如果用户需要查看第1页，则直接取值searchDocument即可
			if (pageNum != 1) {
				// Paging mirrors the main listing: page 2 appends "hold/page-2/" to the search
				// url, and the result replaces searchDocument.
				String tempUrl = searchUrl + "hold/page-" + pageNum + "/";
				try {
					searchDocument = Jsoup
							.connect(tempUrl)
							.userAgent(
									"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.31 (KHTML, like Gecko) Chrome/26.0.1410.43 Safari/537.31")
							.timeout(10000).get();
				} catch (IOException e) {
					e.printStackTrace();
					return list;
				}
			}
			DocumentToList documentToList = new DocumentToList();
			list.addAll(documentToList.getList(searchDocument));
		}
		return list;
	}

	/*
	 * 拉取各信息的内容页
	 */
	public String getOriginalWebView(String url) {
		Document originalWebDoc = null;// 该原网页的Document
		try {
			originalWebDoc = Jsoup
					.connect(url)
					.userAgent(
							"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.31 (KHTML, like Gecko) Chrome/26.0.1410.43 Safari/537.31")
					.timeout(10000).get();
		} catch (IOException e) {
			e.printStackTrace();
			return "";// 拉取失败，返回空页面
		}
		// Only the first element of class sub_conBox is kept. It is captured before the body is
		// emptied so its HTML can be put back as the body's sole content, and the head is dropped
		// as well.
		Element sub_conBoxElement = originalWebDoc.body()
				.getElementsByClass("sub_conBox").get(0);
		originalWebDoc.head().remove();
		originalWebDoc.body().empty();
		originalWebDoc.body().prepend(sub_conBoxElement.toString());
		// 删除不需要显示的内容
		originalWebDoc.body().getElementsByClass("sub_conEnd").remove();
		originalWebDoc.body().getElementsByClass("sub_end").remove();

		return originalWebDoc.toString();
	}

}
