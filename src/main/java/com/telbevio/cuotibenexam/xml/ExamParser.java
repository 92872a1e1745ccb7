package com.telbevio.cuotibenexam.xml;

import com.telbevio.core.model.AnswerOption;
import com.telbevio.core.model.ExamItem;
import com.telbevio.core.model.ExamPaper;
import com.telbevio.core.model.Question;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 读试卷文件(如 assets/justfortest.xml):
 * &lt;paper id title totalTime totalScore&gt; &lt;question type score&gt; &lt;content/&gt; &lt;analysis/&gt;
 * &lt;option correct="true|false"&gt;...&lt;/option&gt; &lt;/question&gt; &lt;/paper&gt;
 */
public class ExamParser {

	private static Element root(File file) throws ParseException {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
		} catch (Exception e) {
			throw new ParseException("cannot read " + file, e);
		}
	}

	private static int intAttr(Element e, String name) {
		try {
			return Integer.parseInt(e.getAttribute(name).trim());
		} catch (NumberFormatException ex) {
			return 0;
		}
	}

	private static String text(Element e, String tag) {
		NodeList list = e.getElementsByTagName(tag);
		return list.getLength() == 0 ? "" : list.item(0).getTextContent().trim();
	}

	public static ExamPaper parse(File file) throws ParseException {
		Element paper = root(file);
		return new ExamPaper(intAttr(paper, "id"), paper.getAttribute("title"), intAttr(paper, "totalTime"),
				intAttr(paper, "totalScore"), paper.getElementsByTagName("question").getLength());
	}

	public static ExamPaper parsePaper(File file) throws ParseException {
		return parse(file);
	}

	public static List<Question> parseQuestions(File file) throws ParseException {
		NodeList nodes = root(file).getElementsByTagName("question");
		List<Question> questions = new ArrayList<Question>();
		for (int i = 0; i < nodes.getLength(); i++) {
			Element q = (Element) nodes.item(i);
			Question question = new Question(i, intAttr(q, "type"), intAttr(q, "score"), text(q, "content"),
					text(q, "analysis"));
			NodeList options = q.getElementsByTagName("option");
			for (int j = 0; j < options.getLength(); j++) {
				Element o = (Element) options.item(j);
				question.getAnswers().add(new AnswerOption(o.getTextContent().trim(),
						"true".equals(o.getAttribute("correct"))));
			}
			questions.add(question);
		}
		return questions;
	}

	public static List<Question> parseSubjects(File file) throws ParseException {
		return parseQuestions(file);
	}

	/** 列表中每份试卷一行: 标题(date), 文件名(fileName), 试卷编号(fileId), 供长按菜单使用 */
	public static List<HashMap<String, Object>> addPaperRows(List<HashMap<String, Object>> rows, String dir) {
		List<ExamItem> items = new ArrayList<ExamItem>();
		try {
			parse(items, dir);
		} catch (ParseException e) {
		}
		for (ExamItem item : items) {
			HashMap<String, Object> row = new HashMap<String, Object>();
			row.put("date", item.paper.getTitle());
			row.put("fileName", item.fileName);
			row.put("fileId", String.valueOf(item.paper.getId()));
			rows.add(row);
		}
		return rows;
	}

	/** 目录中每个 .xml 试卷文件一项 */
	public static void parse(List<ExamItem> items, String dir) throws ParseException {
		File[] files = new File(dir).listFiles();
		if (files == null) {
			throw new ParseException("no exam directory " + dir, null);
		}
		for (File f : files) {
			if (f.getName().endsWith(".xml")) {
				items.add(new ExamItem(f.getName(), parse(f)));
			}
		}
	}
}
