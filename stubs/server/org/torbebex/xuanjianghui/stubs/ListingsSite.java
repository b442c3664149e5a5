// Replaces the campus recruitment talk listings site (http://xjh.haitou.cc) that net/WebCrawler
// crawls and activities/OriginalWebActivity shows: its list, search and talk pages, computed from
// the talks of a data file (see stubs/talks.txt for the format).
package org.torbebex.xuanjianghui.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The listings site. Paths (each may end with or without '/'):
 * <ul>
 * <li>{@code /wh/uni-N/after/}, {@code /wh/uni-N/before/}: upcoming talks (from the current minute
 * on, ascending) or past talks (descending) of school N, N = 0 for all schools; {@code /wh/} and
 * {@code /wh/uni-N/} are the upcoming list too;</li>
 * <li>{@code /wh/uni-N/search-KEYWORD/}: upcoming talks whose company, place or majors contain
 * every space-separated word of the keyword (case-insensitive), the path segment URL-decoded as
 * UTF-8 so both '+' and %XX work;</li>
 * <li>{@code .../hold/page-K/} appended to any of the lists above: page K (30 talks a page);</li>
 * <li>{@code /article/ID.html}: the page of one talk.</li>
 * </ul>
 * Anything else is 404. The time of a request decides what is upcoming and which rows read
 * 今天/明天.
 */
public class ListingsSite implements HttpHandler {

	/** Short school names, numbered 1..10 in this order (uni-1 .. uni-10), as utils/ChangeKeyWord knows them. */
	public static final List<String> SCHOOLS = Collections.unmodifiableList(Arrays.asList(
			"华中大", "武大", "理工大", "华师", "财大", "地大", "华农", "武科大", "湖北大学", "民大"));

	public static final int PAGE_SIZE = 30;
	/** The id of the first talk of the data file; the following ones count up from it. */
	public static final int FIRST_ID = 20001;

	private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	private static final Pattern UNI = Pattern.compile("uni-(\\d{1,3})");
	private static final Pattern PAGE = Pattern.compile("page-(\\d{1,6})");
	private static final Pattern ARTICLE = Pattern.compile("(\\d{1,9})\\.html");

	/** One talk of the data file. */
	public static final class Talk {
		public final int id;
		public final LocalDateTime time;
		public final int school; // 1..10
		public final String company;
		public final String place;
		public final int views;
		public final List<String> majors;

		Talk(int id, LocalDateTime time, int school, String company, String place, int views, List<String> majors) {
			this.id = id;
			this.time = time;
			this.school = school;
			this.company = company;
			this.place = place;
			this.views = views;
			this.majors = Collections.unmodifiableList(majors);
		}

		public String schoolName() {
			return SCHOOLS.get(school - 1);
		}

		public String link() {
			return "/article/" + id + ".html";
		}

		boolean matches(String keyword) {
			for (String word : keyword.trim().split("\\s+")) {
				if (word.isEmpty()) continue;
				String w = word.toLowerCase(Locale.ROOT);
				boolean hit = company.toLowerCase(Locale.ROOT).contains(w)
						|| place.toLowerCase(Locale.ROOT).contains(w);
				for (String m : majors) {
					hit |= m.toLowerCase(Locale.ROOT).contains(w);
				}
				if (!hit) return false;
			}
			return true;
		}
	}

	private final List<Talk> talks;
	private final Clock clock;

	public ListingsSite(List<Talk> talks) {
		this(talks, Clock.systemDefaultZone());
	}

	public ListingsSite(List<Talk> talks, Clock clock) {
		this.talks = Collections.unmodifiableList(new ArrayList<Talk>(talks));
		this.clock = clock;
	}

	public List<Talk> getTalks() {
		return talks;
	}

	// ---------------------------------------------------------------- data file

	/**
	 * Reads the talks of a data file (UTF-8, format in the header of stubs/talks.txt). Day offsets
	 * and relative times are resolved against the clock's current time, i.e. the server's start.
	 */
	public static List<Talk> load(Path file, Clock clock) throws IOException {
		LocalDateTime start = LocalDateTime.now(clock).truncatedTo(ChronoUnit.MINUTES);
		List<Talk> result = new ArrayList<Talk>();
		List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
		for (int n = 0; n < lines.size(); n++) {
			String line = lines.get(n);
			if (line.startsWith("\uFEFF")) line = line.substring(1);
			if (line.trim().isEmpty() || line.trim().startsWith("#")) continue;
			String[] f = line.split("\t", -1);
			try {
				if (f.length < 7) {
					throw new IllegalArgumentException("7 tab-separated fields expected, found " + f.length);
				}
				LocalDate day = start.toLocalDate().plusDays(Integer.parseInt(f[0].trim()));
				LocalDateTime time = parseTime(f[1].trim(), day, start);
				int school = Integer.parseInt(f[2].trim());
				if (school < 1 || school > SCHOOLS.size()) {
					throw new IllegalArgumentException("school number must be 1.." + SCHOOLS.size());
				}
				String company = f[3].trim();
				String place = f[4].trim();
				if (company.isEmpty() || place.isEmpty()) {
					throw new IllegalArgumentException("company and place must not be empty");
				}
				int views = Integer.parseInt(f[5].trim());
				List<String> majors = new ArrayList<String>();
				for (String m : f[6].split("[,，、\\s]+")) {
					if (!m.isEmpty()) majors.add(m);
				}
				result.add(new Talk(FIRST_ID + result.size(), time, school, company, place, views, majors));
			} catch (RuntimeException e) {
				throw new IllegalArgumentException(file + ":" + (n + 1) + ": " + e.getMessage(), e);
			}
		}
		return result;
	}

	/** "HH:mm" on the given day, or "+N"/"-N": N minutes after/before the start, kept within that day. */
	private static LocalDateTime parseTime(String s, LocalDate day, LocalDateTime start) {
		if (s.startsWith("+") || s.startsWith("-")) {
			int minutes = Integer.parseInt(s.substring(1));
			LocalDateTime t = LocalDateTime.of(day, start.toLocalTime());
			t = s.startsWith("+") ? t.plusMinutes(minutes) : t.minusMinutes(minutes);
			LocalDateTime first = day.atStartOfDay();
			LocalDateTime last = LocalDateTime.of(day, LocalTime.of(23, 59));
			if (t.isBefore(first)) t = first;
			if (t.isAfter(last)) t = last;
			return t;
		}
		return LocalDateTime.of(day, LocalTime.parse(s, DateTimeFormatter.ofPattern("H:mm")));
	}

	// ---------------------------------------------------------------- HTTP

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String method = exchange.getRequestMethod();
			if (!"GET".equals(method) && !"HEAD".equals(method)) {
				send(exchange, 405, page("405", "<p>只支持 GET。</p>"));
				return;
			}
			String body;
			try {
				body = route(exchange.getRequestURI().getRawPath());
			} catch (IllegalArgumentException badEncoding) {
				send(exchange, 400, page("400", "<p>地址无法解析。</p>"));
				return;
			}
			if (body == null) {
				send(exchange, 404, page("404", "<p>页面不存在。</p>"));
			} else {
				send(exchange, 200, body);
			}
		} finally {
			exchange.close();
		}
	}

	private static void send(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		boolean head = "HEAD".equals(exchange.getRequestMethod());
		exchange.sendResponseHeaders(code, head ? -1 : bytes.length);
		if (!head) {
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		}
	}

	/** The page for a raw request path, or null for 404. */
	String route(String rawPath) {
		List<String> segs = new ArrayList<String>();
		for (String raw : (rawPath == null ? "" : rawPath).split("/")) {
			if (!raw.isEmpty()) segs.add(URLDecoder.decode(raw, StandardCharsets.UTF_8));
		}
		if (segs.size() == 2 && segs.get(0).equals("article")) {
			Matcher m = ARTICLE.matcher(segs.get(1));
			if (!m.matches()) return null;
			int id = Integer.parseInt(m.group(1));
			for (Talk t : talks) {
				if (t.id == id) return articlePage(t);
			}
			return null;
		}
		if (segs.isEmpty() || !segs.get(0).equals("wh")) return null;
		int uni = 0;
		int i = 1;
		if (segs.size() > 1) {
			Matcher m = UNI.matcher(segs.get(1));
			if (!m.matches()) return null;
			uni = Integer.parseInt(m.group(1));
			if (uni > SCHOOLS.size()) return null;
			i = 2;
		}
		String mode = "after";
		String keyword = null;
		if (i < segs.size()) {
			String s = segs.get(i);
			if (s.equals("after") || s.equals("before")) {
				mode = s;
			} else if (s.startsWith("search-")) {
				keyword = s.substring("search-".length());
			} else {
				return null;
			}
			i++;
		}
		int pageNum = 1;
		if (i < segs.size()) {
			if (!segs.get(i).equals("hold") || i + 2 != segs.size()) return null;
			Matcher m = PAGE.matcher(segs.get(i + 1));
			if (!m.matches()) return null;
			pageNum = Integer.parseInt(m.group(1));
			if (pageNum < 1) return null;
		}
		return listPage(uni, mode, keyword, pageNum);
	}

	// ---------------------------------------------------------------- pages

	private String listPage(int uni, String mode, String keyword, int pageNum) {
		LocalDateTime now = LocalDateTime.now(clock).truncatedTo(ChronoUnit.MINUTES);
		LocalDate today = now.toLocalDate();
		boolean past = "before".equals(mode) && keyword == null;
		List<Talk> selected = new ArrayList<Talk>();
		for (Talk t : talks) {
			if (uni != 0 && t.school != uni) continue;
			if (t.time.isBefore(now) != past) continue;
			if (keyword != null && !t.matches(keyword)) continue;
			selected.add(t);
		}
		Comparator<Talk> order = Comparator.comparing((Talk t) -> t.time).thenComparingInt(t -> t.id);
		selected.sort(past ? order.reversed() : order);

		String base = "/wh/uni-" + uni + "/"
				+ (keyword != null ? "search-" + urlEncode(keyword) + "/" : mode + "/");
		int total = selected.size();
		int pages = (total + PAGE_SIZE - 1) / PAGE_SIZE;

		StringBuilder b = new StringBuilder();
		b.append("<div class=\"schools\"><a href=\"/wh/uni-0/\"")
				.append(uni == 0 ? " class=\"current\"" : "").append(">所有学校</a>\n<ul>\n");
		for (int s = 1; s <= SCHOOLS.size(); s++) {
			b.append("<li name=\"univercity\"").append(uni == s ? " class=\"current\"" : "")
					.append("><a href=\"/wh/uni-").append(s).append("/\">")
					.append(esc(SCHOOLS.get(s - 1))).append("</a></li>\n");
		}
		b.append("</ul></div>\n");
		b.append("<div class=\"tabs\"><a href=\"/wh/uni-").append(uni).append("/after/\">即将举行</a> ")
				.append("<a href=\"/wh/uni-").append(uni).append("/before/\">已经举行</a></div>\n");
		b.append("<form class=\"search\" action=\"#\"><input type=\"text\" name=\"kw\" value=\"")
				.append(keyword == null ? "" : esc(keyword)).append("\"></form>\n");
		if (keyword != null) {
			b.append("<p class=\"search-title\">搜索“").append(esc(keyword)).append("”的结果</p>\n");
		}

		b.append("<table class=\"list\">\n<tr class=\"head\"><th>序号</th><th>公司 / 学校</th><th>时间</th>"
				+ "<th>地点</th><th>专业</th><th>浏览</th></tr>\n");
		int from = Math.min((pageNum - 1) * PAGE_SIZE, total);
		int to = Math.min(from + PAGE_SIZE, total);
		for (int k = from; k < to; k++) {
			Talk t = selected.get(k);
			String label = "";
			if (t.time.toLocalDate().equals(today)) label = " 今天";
			else if (t.time.toLocalDate().equals(today.plusDays(1))) label = " 明天";
			b.append("<tr bgcolor=\"").append(k % 2 == 0 ? "#ffffff" : "#f5f8fc").append("\">")
					.append("<td>").append(k + 1).append("</td>")
					.append("<td><a href=\"").append(t.link()).append("\" target=\"_blank\">")
					.append(esc(t.company)).append("</a><span class=\"uni\">")
					.append(esc(t.schoolName())).append("</span></td>")
					.append("<td>").append(TIME_FORMAT.format(t.time)).append(label).append("</td>")
					.append("<td>").append(esc(t.place)).append("</td>")
					.append("<td>").append(esc(String.join("、", t.majors))).append("</td>")
					.append("<td>").append(t.views).append("</td></tr>\n");
		}
		// The list ends with an empty row: the app stops reading at the first row without text.
		b.append("<tr bgcolor=\"#ffffff\"><td></td><td></td><td></td><td></td><td></td><td></td></tr>\n");
		b.append("</table>\n");

		b.append("<div class=\"pager\">");
		for (int p = 1; p <= pages; p++) {
			if (p == pageNum) {
				b.append("<span>").append(p).append("</span> ");
			} else {
				b.append("<a href=\"").append(base).append("hold/page-").append(p).append("/\">")
						.append(p).append("</a> ");
			}
		}
		b.append("</div>\n");
		b.append("<div class=\"cpr\">共 ").append(total).append(" 条</div>\n");
		b.append("<div class=\"pageinfo\">第 ").append(pageNum).append(" 页，共 ").append(pages).append(" 页</div>\n");
		String title = keyword != null ? "搜索：" + keyword
				: (uni == 0 ? "所有学校" : SCHOOLS.get(uni - 1)) + (past ? " 已举行宣讲会" : " 宣讲会");
		return page(title, b.toString());
	}

	private String articlePage(Talk t) {
		String majors = String.join("、", t.majors);
		StringBuilder b = new StringBuilder();
		b.append("<div class=\"sub_conBox\">\n")
				.append("<h1>").append(esc(t.company)).append(" 宣讲会</h1>\n")
				.append("<p>公司：").append(esc(t.company)).append("</p>\n")
				.append("<p>学校：").append(esc(t.schoolName())).append("</p>\n")
				.append("<p>时间：").append(TIME_FORMAT.format(t.time)).append("</p>\n")
				.append("<p>地点：").append(esc(t.place)).append("</p>\n")
				.append("<p>专业：").append(esc(majors.isEmpty() ? "不限" : majors)).append("</p>\n")
				.append("<p>").append(esc(t.company)).append("将于").append(TIME_FORMAT.format(t.time))
				.append("在").append(esc(t.schoolName())).append(esc(t.place)).append("举行校园招聘宣讲会，")
				.append(majors.isEmpty() ? "欢迎各专业同学参加。" : "欢迎" + esc(majors) + "等专业的同学参加。")
				.append("现场可投递简历。</p>\n")
				.append("<div class=\"sub_conEnd\">浏览次数：").append(t.views)
				.append(" <a href=\"#\">分享</a> <a href=\"#\">收藏</a></div>\n")
				.append("<div class=\"sub_end\"><a href=\"/wh/uni-").append(t.school)
				.append("/\">返回列表</a></div>\n")
				.append("</div>\n");
		return page(t.company + " 宣讲会", b.toString());
	}

	private static String page(String title, String content) {
		return "<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"utf-8\">\n<title>" + esc(title)
				+ " - 武汉宣讲会</title>\n</head>\n<body>\n"
				+ "<div class=\"header\"><a href=\"/wh/\">武汉宣讲会</a> 校园招聘宣讲会信息</div>\n"
				+ content
				+ "<div class=\"footer\">本地测试站点</div>\n</body>\n</html>\n";
	}

	private static String esc(String s) {
		StringBuilder b = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
			case '&': b.append("&amp;"); break;
			case '<': b.append("&lt;"); break;
			case '>': b.append("&gt;"); break;
			case '"': b.append("&quot;"); break;
			case '\'': b.append("&#39;"); break;
			default: b.append(c);
			}
		}
		return b.toString();
	}

	private static String urlEncode(String s) {
		return java.net.URLEncoder.encode(s, StandardCharsets.UTF_8);
	}
}
