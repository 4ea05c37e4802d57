/*
 * State and actions of the backend stand-in (see BackendServer). State starts from
 * stubs/backend/seed.json and changes only through the actions the app calls; every call but the
 * login checks the student and the session the login opened.
 */
package org.minotra.edu.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class Backend {
	static final Path SEED = Paths.get("stubs", "backend", "seed.json");
	static final Path SHIPPED_FILES = Paths.get("stubs", "backend", "files");
	private static final Pattern RELATIVE_DATE = Pattern.compile("today([+-]\\d+)?(.*)");

	/** A refusal the app shows as the service's error message. */
	static final class Refused extends RuntimeException {
		Refused(String message) {
			super(message);
		}
	}

	private final JSONObject data;
	private final Map<String, String> sessions = new HashMap<>();
	private final Map<String, Function<Map<String, String>, Object>> actions = new HashMap<>();
	private final Path uploads;

	Backend() {
		try {
			data = JSON.parseObject(Files.readString(SEED));
			resolveDates(data);
			uploads = Files.createTempDirectory("backend-uploads");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		actions.put("Student_Login", this::login);
		actions.put("LoginOut", this::logout);
		actions.put("Student_GetHisHomeWork", this::homeworkList);
		actions.put("Student_HomeWorkSubmit", this::homeworkSubmit);
		actions.put("Student_Attachupload", this::attachUpload);
		actions.put("GetTeacherConnectByStudentID", this::teacherList);
		actions.put("Student_MyLearnAbility", this::learnAbility);
		actions.put("Student_LearnAbilityByWeek", this::learnAbilityByWeek);
		actions.put("Student_LearnAbilityDetailList", this::learnAbilityDetails);
		actions.put("GetRemainKeshiCt", this::remainingLessons);
		actions.put("GetScheduleOfMonthByStudentID", this::monthSchedule);
		actions.put("GetHisScheduleOfAppraised", this::lessonHistory);
		actions.put("Student_AppraiseSubmit", this::appraise);
		actions.put("GetJlbList", params -> gradeNotices("clubs", params));
		actions.put("GetZXNoticeByStudentID", params -> gradeNotices("selfStudy", params));
		actions.put("Teacher_MsgSubmit", this::teacherMessage);
		actions.put("Dept_MsgSubmit", this::deptMessage);
		actions.put("Student_ChangePassword", this::changePassword);
		actions.put("Student_UpFaceImg", this::uploadFace);
		actions.put("Student_GetScoreList", this::scoreList);
		actions.put("GetIsEnabledSubmitScore", params -> student(params).getBooleanValue("EnabledSubmitScore"));
		actions.put("GetKeChengOfStudent", this::subjects);
		actions.put("Student_ScoreSubmit", this::submitScore);
		actions.put("GetLatestVersion", this::latestVersion);
		new Shop(this).register(actions);
	}

	/** Seed values "today", "today+N" or "today-N", each optionally followed by a time, become dates relative to today. */
	private static void resolveDates(Object node) {
		if (node instanceof JSONArray) {
			((JSONArray) node).forEach(Backend::resolveDates);
		} else if (node instanceof JSONObject) {
			for (Map.Entry<String, Object> entry : ((JSONObject) node).entrySet()) {
				Matcher m = RELATIVE_DATE.matcher(String.valueOf(entry.getValue()));
				if (entry.getValue() instanceof String && m.matches()) {
					LocalDate date = LocalDate.now().plusDays(m.group(1) == null ? 0 : Integer.parseInt(m.group(1)));
					entry.setValue(date + m.group(2));
				} else {
					resolveDates(entry.getValue());
				}
			}
		}
	}

	/** The seeded and changed data, for tests to read. */
	public JSONObject data() {
		return data;
	}

	/** Runs one action and frames its answer as the main service or the shop service does. */
	public JSONObject call(String method, Map<String, String> params) {
		boolean shop = method.startsWith("Shop_");
		JSONObject answer = new JSONObject(true);
		try {
			Function<Map<String, String>, Object> action = actions.get(method);
			if (action == null) {
				throw new Refused("unknown action " + method);
			}
			Object result;
			synchronized (this) {
				result = action.apply(params);
			}
			if (shop) {
				answer.put("IsSuccess", "T");
				answer.putAll((JSONObject) result);
			} else {
				answer.put("IsSucc", "T");
				answer.put("result", result);
			}
		} catch (Refused e) {
			if (shop) {
				answer.put("IsSuccess", "F");
				answer.put("ErrorMsg", e.getMessage());
			} else {
				answer.put("IsSucc", "F");
				answer.put("result", new JSONObject().fluentPut("ErrorMsg", e.getMessage()));
			}
		}
		return answer;
	}

	JSONArray table(String name) {
		return data.getJSONArray(name);
	}

	/** The calling student, once the student id and the session both check out. */
	JSONObject student(Map<String, String> params) {
		String studentId = params.get("studentId");
		String session = params.get("sessionId");
		if (studentId == null || session == null || !session.equals(sessions.get(studentId))) {
			throw new Refused("登录已失效，请重新登录");
		}
		for (Object o : table("students")) {
			JSONObject student = (JSONObject) o;
			if (student.getString("StudentId").equals(studentId)) {
				return student;
			}
		}
		throw new Refused("学生不存在");
	}

	private Object login(Map<String, String> params) {
		for (Object o : table("students")) {
			JSONObject student = (JSONObject) o;
			if (student.getString("StudentNumber").equals(params.get("studentnum"))) {
				if (!student.getString("Password").equalsIgnoreCase(params.get("password"))) {
					break;
				}
				String session = UUID.randomUUID().toString();
				sessions.put(student.getString("StudentId"), session);
				JSONObject user = new JSONObject(true);
				for (String key : new String[] { "StudentId", "StudentNumber", "StudentName", "Faceimg", "BzrTel", "DeptId", "CurrGrade" }) {
					user.put(key, student.getString(key));
				}
				user.put("OnlineId", session);
				return user;
			}
		}
		throw new Refused("学号或密码错误");
	}

	private Object logout(Map<String, String> params) {
		student(params);
		sessions.remove(params.get("studentId"));
		return true;
	}

	/** The rows of a table that match, in seed order. */
	List<JSONObject> rows(String name, Predicate<JSONObject> filter) {
		List<JSONObject> result = new ArrayList<>();
		for (Object o : table(name)) {
			if (filter.test((JSONObject) o)) {
				result.add((JSONObject) o);
			}
		}
		return result;
	}

	/** Sorts rows by the date or time under the key, latest first. */
	static void sortNewestFirst(List<JSONObject> rows, String key) {
		rows.sort(Comparator.comparing((JSONObject row) -> row.getString(key)).reversed());
	}

	/** Page pageIndex (from 1) of pageSize rows (the shop spells them PageIndex and PageSize). */
	static JSONArray page(List<JSONObject> rows, Map<String, String> params) {
		int size = Integer.parseInt(params.get("pageSize"));
		int from = (Integer.parseInt(params.get("pageIndex")) - 1) * size;
		return new JSONArray(new ArrayList<Object>(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()))));
	}

	/** Decodes an uploaded Base64 picture into the uploads folder and returns its stored path. */
	private String store(String base64, String extension, String folder) {
		String name = UUID.randomUUID() + "." + extension;
		try {
			byte[] bytes = Base64.getDecoder().decode(base64);
			if (bytes.length == 0) {
				throw new IllegalArgumentException("empty file");
			}
			Files.write(uploads.resolve(name), bytes);
		} catch (IOException | IllegalArgumentException e) {
			throw new Refused("文件上传失败");
		}
		return "upload/" + folder + "/" + name;
	}

	private boolean teaches(JSONObject teacher, JSONObject student) {
		return teacher.getJSONArray("Students").contains(student.getString("StudentId"));
	}

	private Object homeworkList(Map<String, String> params) {
		String id = student(params).getString("StudentId");
		List<JSONObject> rows = rows("homework", h -> h.getString("StudentId").equals(id));
		sortNewestFirst(rows, "SubTime");
		return page(rows, params);
	}

	private Object homeworkSubmit(Map<String, String> params) {
		JSONObject student = student(params);
		JSONObject homework = JSON.parseObject(params.get("scoreJson"));
		if (rows("teachers", t -> t.getIntValue("Teacherid") == homework.getIntValue("ToTeacher") && teaches(t, student)).isEmpty()) {
			throw new Refused("请选择自己的老师");
		}
		int id = 0;
		for (JSONObject h : rows("homework", h -> true)) {
			id = Math.max(id, h.getIntValue("HomeWorkID"));
		}
		homework.put("HomeWorkID", ++id);
		homework.put("StudentId", student.getIntValue("StudentId"));
		homework.put("AttachFiles", "");
		table("homework").add(homework);
		return id;
	}

	private Object attachUpload(Map<String, String> params) {
		String studentId = student(params).getString("StudentId");
		List<JSONObject> found = rows("homework", h -> h.getString("HomeWorkID").equals(params.get("homeWorkId"))
				&& h.getString("StudentId").equals(studentId));
		if (found.isEmpty()) {
			throw new Refused("作业不存在");
		}
		JSONObject homework = found.get(0);
		String path = store(params.get("img"), params.get("fileExtension"), "homework");
		String files = homework.getString("AttachFiles");
		homework.put("AttachFiles", files == null || files.isEmpty() ? path : files + ";" + path);
		return path;
	}

	private Object teacherList(Map<String, String> params) {
		JSONObject student = student(params);
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject t : rows("teachers", t -> teaches(t, student))) {
			JSONObject row = new JSONObject(true);
			for (String key : new String[] { "Teacherid", "Kecheng", "Orders", "Teachername", "Tel" }) {
				row.put(key, t.get(key));
			}
			row.put("Studentid", student.getIntValue("StudentId"));
			rows.add(row);
		}
		return page(rows, params);
	}

	private static LocalDate date(String text) {
		return LocalDate.parse(text.substring(0, 10));
	}

	private static LocalDate weekStart(LocalDate day) {
		return day.minusDays(day.getDayOfWeek().getValue() - 1);
	}

	/** A student's learn-ability records up to the given day, newest first. */
	private List<JSONObject> learnRecords(String studentId, LocalDate until) {
		List<JSONObject> rows = rows("learnAbility", r -> r.getString("StudentId").equals(studentId)
				&& !date(r.getString("ScheduleDate")).isAfter(until));
		sortNewestFirst(rows, "ScheduleDate");
		return rows;
	}

	private int total(List<JSONObject> records) {
		return records.stream().mapToInt(r -> r.getIntValue("Score")).sum();
	}

	private Object learnAbility(Map<String, String> params) {
		JSONObject student = student(params);
		LocalDate day = LocalDate.parse(params.get("currDate"));
		LocalDate monday = weekStart(day);
		List<JSONObject> records = learnRecords(student.getString("StudentId"), day);
		int total = total(records);
		int week = total(records.stream().filter(r -> !date(r.getString("ScheduleDate")).isBefore(monday)).collect(Collectors.toList()));
		JSONArray levels = table("levels");
		int level = 0;
		while (level + 1 < levels.size() && levels.getJSONObject(level + 1).getIntValue("MinScore") <= total) {
			level++;
		}
		JSONObject next = levels.getJSONObject(Math.min(level + 1, levels.size() - 1));
		int ahead = 0;
		int beaten = 0;
		int inDept = 0;
		List<JSONObject> students = rows("students", x -> true);
		for (JSONObject other : students) {
			int otherTotal = total(learnRecords(other.getString("StudentId"), day));
			boolean sameDept = other.getString("DeptId").equals(student.getString("DeptId"));
			inDept += sameDept ? 1 : 0;
			ahead += sameDept && otherTotal > total ? 1 : 0;
			beaten += otherTotal < total ? 1 : 0;
		}
		JSONObject result = new JSONObject(true);
		result.put("DepTorder", ahead + 1);
		result.put("CityBeater", students.size() > 1 ? (float) beaten / (students.size() - 1) : 0f);
		result.put("lv", level + 1);
		result.put("TotalScore", total);
		result.put("LevelName", levels.getJSONObject(level).getString("LevelName"));
		result.put("TotalDeptStudentCT", inDept);
		result.put("TotalCityStudentCT", students.size());
		result.put("NextMargin", Math.max(0, next.getIntValue("MinScore") - total));
		result.put("NextLevelName", next.getString("LevelName"));
		result.put("WeekScore", week);
		return new JSONArray().fluentAdd(result);
	}

	/** The totals of the last pageSize weeks up to currDate, newest first. */
	private Object learnAbilityByWeek(Map<String, String> params) {
		JSONObject student = student(params);
		LocalDate day = LocalDate.parse(params.get("currDate"));
		List<JSONObject> records = learnRecords(student.getString("StudentId"), day);
		JSONArray weeks = new JSONArray();
		for (int i = 0; i < Integer.parseInt(params.get("pageSize")); i++) {
			LocalDate monday = weekStart(day).minusWeeks(i);
			JSONObject week = new JSONObject(true);
			week.put("Weeks", monday.getMonthValue() + "/" + monday.getDayOfMonth());
			week.put("Score", total(records.stream().filter(r -> !date(r.getString("ScheduleDate")).isBefore(monday)
					&& date(r.getString("ScheduleDate")).isBefore(monday.plusWeeks(1))).collect(Collectors.toList())));
			weeks.add(week);
		}
		return weeks;
	}

	/** The records of currDate's week ("isAll" false) or all of them, newest first. */
	private Object learnAbilityDetails(Map<String, String> params) {
		JSONObject student = student(params);
		LocalDate day = LocalDate.parse(params.get("currDate"));
		List<JSONObject> records = learnRecords(student.getString("StudentId"), day);
		if (!Boolean.parseBoolean(params.get("isAll"))) {
			records.removeIf(r -> date(r.getString("ScheduleDate")).isBefore(weekStart(day)));
		}
		return page(records, params);
	}

	/** A student's lessons held before today, newest first. */
	private List<JSONObject> heldLessons(String studentId) {
		List<JSONObject> rows = rows("lessons", l -> l.getString("StudentId").equals(studentId)
				&& date(l.getString("Date")).isBefore(LocalDate.now()));
		sortNewestFirst(rows, "Date");
		return rows;
	}

	private Object remainingLessons(Map<String, String> params) {
		JSONObject student = student(params);
		return student.getIntValue("LessonsBought") - heldLessons(student.getString("StudentId")).size();
	}

	private Object monthSchedule(Map<String, String> params) {
		String studentId = student(params).getString("StudentId");
		String month = params.get("currDate").substring(0, 7);
		List<JSONObject> rows = rows("lessons", l -> l.getString("StudentId").equals(studentId) && l.getString("Date").startsWith(month));
		rows.sort(Comparator.comparing((JSONObject l) -> l.getString("Date") + l.getString("Time")));
		return page(rows, params);
	}

	private JSONObject appraisalOf(JSONObject lesson) {
		List<JSONObject> found = rows("appraisals", a -> a.getIntValue("lessonId") == lesson.getIntValue("lessonId"));
		return found.isEmpty() ? null : found.get(0);
	}

	private Object lessonHistory(Map<String, String> params) {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject lesson : heldLessons(student(params).getString("StudentId"))) {
			JSONObject row = new JSONObject(true);
			row.putAll(lesson);
			JSONObject appraisal = appraisalOf(lesson);
			row.put("AppraiseID", appraisal == null ? 0 : appraisal.getIntValue("AppraiseID"));
			row.put("AppraiseLevel", appraisal == null ? "" : appraisal.getString("AppraiseLevel"));
			rows.add(row);
		}
		return page(rows, params);
	}

	private Object appraise(Map<String, String> params) {
		String studentId = student(params).getString("StudentId");
		List<JSONObject> found = rows("lessons", l -> l.getString("lessonId").equals(params.get("scheduleId"))
				&& l.getString("StudentId").equals(studentId) && l.getString("TeacherId").equals(params.get("teacherId")));
		if (found.isEmpty()) {
			throw new Refused("课程不存在");
		}
		if (appraisalOf(found.get(0)) != null) {
			throw new Refused("该课程已评价");
		}
		if (!Arrays.asList("1", "2", "3").contains(params.get("appraiseLevel"))) {
			throw new Refused("请选择评价");
		}
		int id = table("appraisals").size() + 1;
		table("appraisals").add(new JSONObject(true).fluentPut("AppraiseID", id).fluentPut("lessonId", found.get(0).getIntValue("lessonId"))
				.fluentPut("StudentId", studentId).fluentPut("AppraiseLevel", params.get("appraiseLevel")));
		return id;
	}

	/** Club events or self-study notices for the student's grade, newest first. */
	private Object gradeNotices(String table, Map<String, String> params) {
		String grade = student(params).getString("CurrGrade");
		List<JSONObject> rows = rows(table, n -> n.getString("Grade").equals(grade));
		sortNewestFirst(rows, "Odate");
		return page(rows, params);
	}

	private Object leaveMessage(JSONObject student, String to, String id, String message) {
		if (message == null || message.trim().isEmpty()) {
			throw new Refused("请输入留言内容");
		}
		table("messages").add(new JSONObject(true).fluentPut("StudentId", student.getString("StudentId"))
				.fluentPut("To", to).fluentPut("Id", id).fluentPut("Msg", message));
		return true;
	}

	private Object teacherMessage(Map<String, String> params) {
		JSONObject student = student(params);
		if (rows("teachers", t -> t.getString("Teacherid").equals(params.get("teacherId")) && teaches(t, student)).isEmpty()) {
			throw new Refused("只能给自己的老师留言");
		}
		return leaveMessage(student, "teacher", params.get("teacherId"), params.get("msg"));
	}

	private Object deptMessage(Map<String, String> params) {
		JSONObject student = student(params);
		if (!student.getString("DeptId").equals(params.get("deptId"))) {
			throw new Refused("只能给本校区校长留言");
		}
		return leaveMessage(student, "dept", params.get("deptId"), params.get("msg"));
	}

	private Object changePassword(Map<String, String> params) {
		JSONObject student = student(params);
		if (!student.getString("Password").equalsIgnoreCase(params.get("password"))) {
			throw new Refused("原密码错误");
		}
		student.put("Password", params.get("newpassword"));
		return true;
	}

	private Object uploadFace(Map<String, String> params) {
		JSONObject student = student(params);
		String path = store(params.get("faceImg"), params.get("fileExtension"), "face");
		student.put("Faceimg", path);
		return path;
	}

	private Object scoreList(Map<String, String> params) {
		String studentId = student(params).getString("StudentId");
		List<JSONObject> rows = rows("scores", r -> r.getString("StudentID").equals(studentId));
		rows.sort(Comparator.comparing((JSONObject r) -> r.getString("CreateTime")).thenComparing(r -> r.getIntValue("ScoreID")).reversed());
		return page(rows, params);
	}

	/** The subjects of the student's lessons, each once. */
	private Object subjects(Map<String, String> params) {
		String studentId = student(params).getString("StudentId");
		JSONArray subjects = new JSONArray();
		for (JSONObject lesson : rows("lessons", l -> l.getString("StudentId").equals(studentId))) {
			if (!subjects.contains(lesson.getString("Zxtype"))) {
				subjects.add(lesson.getString("Zxtype"));
			}
		}
		return subjects;
	}

	private Object submitScore(Map<String, String> params) {
		JSONObject student = student(params);
		if (!student.getBooleanValue("EnabledSubmitScore")) {
			throw new Refused("暂未开放成绩提交");
		}
		JSONObject score = JSON.parseObject(params.get("scoreJson"));
		try {
			Double.parseDouble(score.getString("Score"));
		} catch (NumberFormatException | NullPointerException e) {
			throw new Refused("成绩格式不正确");
		}
		int id = table("scores").size() + 1;
		score.put("ScoreID", id);
		score.put("StudentID", student.getIntValue("StudentId"));
		table("scores").add(score);
		return id;
	}

	/** The seed's latest version and its archive when it is newer than the version sent. */
	private Object latestVersion(Map<String, String> params) {
		student(params);
		JSONObject latest = data.getJSONObject("latestVersion");
		String[] mine = params.get("version").split("\\.");
		String[] theirs = latest.getString("Version").split("\\.");
		for (int i = 0; i < Math.max(mine.length, theirs.length); i++) {
			int a = i < mine.length ? Integer.parseInt(mine[i]) : 0;
			int b = i < theirs.length ? Integer.parseInt(theirs[i]) : 0;
			if (a != b) {
				if (b > a) {
					return latest;
				}
				break;
			}
		}
		throw new Refused("已是最新版本");
	}

	/** A stored upload or a shipped picture with this file name, or null. */
	Path findFile(String name) {
		for (Path dir : new Path[] { uploads, SHIPPED_FILES }) {
			Path file = dir.resolve(name);
			if (!name.isEmpty() && Files.isRegularFile(file) && file.getParent().equals(dir)) {
				return file;
			}
		}
		return null;
	}

	void deleteUploads() {
		try (Stream<Path> files = Files.walk(uploads)) {
			files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
