// Stand-in for the school backend's data services (课表, 评课, 听课, 巡课): answers the app's
// school-data calls from the seed and keeps what the app writes in memory.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.StubServer.ApiError;

final class SchoolApi {
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("HH:mm");
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter CREATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final String[] WEEK_NAMES = {"一", "二", "三", "四", "五", "六", "日"};

    private enum State { NOT_STARTED, LIVE, FINISHED }

    private final Seed seed;
    private final StubServer server;
    private final LocalDate termStart;

    /** evaluation id -> user id -> the user's stored evaluation. */
    private final Map<Integer, Map<Integer, Evaluated>> evaluated = new HashMap<>();
    /** listen id -> users who have listened. */
    private final Map<Integer, Set<Integer>> listened = new HashMap<>();
    private final Map<Integer, Comment> listenComments = new LinkedHashMap<>();
    private final Map<Integer, Comment> patrolComments = new LinkedHashMap<>();
    private int nextCommentId = 1;

    private static final class Evaluated {
        String feel;
        final Map<Integer, Integer> scores = new HashMap<>();
    }

    private static final class Comment {
        int id;
        int ownerId;     // listen id or schedule id
        int userId;
        String comment;
        String markTime;
        int resItemId;
        String createTime;
        String screenshot;
        String file;
    }

    SchoolApi(Seed seed, StubServer server, LocalDateTime serverStart) {
        this.seed = seed;
        this.server = server;
        termStart = serverStart.toLocalDate().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
                .minusWeeks(seed.term.currentWeek - 1);
        for (Seed.EvaluationResult r : seed.evaluationResults) {
            Evaluated e = new Evaluated();
            e.feel = r.feel;
            for (Seed.Score s : r.scores) {
                e.scores.put(s.indicatorScaleId, s.score);
            }
            evaluated.computeIfAbsent(r.evaluationId, k -> new HashMap<>()).put(r.userId, e);
        }
        for (Seed.Listen l : seed.listens) {
            listened.put(l.id, new HashSet<>(l.listenedBy));
        }
        for (Seed.ListenComment c : seed.listenComments) {
            Comment comment = newComment(c.listenId, c.userId, c.comment);
            comment.markTime = c.markTime;
            comment.resItemId = c.resItemId;
            comment.createTime = serverStart.minusMinutes(c.minutesAgo).format(CREATE_TIME);
            listenComments.put(comment.id, comment);
        }
    }

    // ---------------------------------------------------------------- 课表

    JsonElement teacherClasses(JsonObject req, Seed.User user) {
        int campusId = intField(req, "campusId");
        checkCampus(user, campusId);
        JsonArray data = new JsonArray();
        for (Seed.TeacherClass tc : user.classes) {
            if (tc.campusId != campusId) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("gradeName", grade(tc.gradeId).name);
            o.addProperty("gradeId", tc.gradeId);
            o.addProperty("className", schoolClass(tc.classId).name);
            o.addProperty("classId", tc.classId);
            data.add(o);
        }
        return wrap(data);
    }

    JsonElement weeks(JsonObject req, Seed.User user) {
        checkClass(req, user);
        int current = currentWeek();
        JsonArray data = new JsonArray();
        for (int week = 1; week <= seed.term.weeks; week++) {
            JsonObject o = new JsonObject();
            o.addProperty("weekNum", week);
            o.addProperty("currentWeek", week == current);
            data.add(o);
        }
        return wrap(data);
    }

    JsonElement timetable(JsonObject req, Seed.User user) {
        int classId = checkClass(req, user);
        int current = currentWeek();
        Integer asked = optInt(req, "weekOfTerm");
        int week = asked != null ? asked : Math.max(1, Math.min(current, seed.term.weeks));
        if (week < 1 || week > seed.term.weeks) {
            throw new ApiError(StubServer.BAD_REQUEST, "周次超出学期范围");
        }
        LocalDate monday = termStart.plusWeeks(week - 1);

        JsonArray weekDates = new JsonArray();
        for (int i = 0; i < 7; i++) {
            LocalDate d = monday.plusDays(i);
            JsonObject o = new JsonObject();
            o.addProperty("month", d.getMonthValue());
            o.addProperty("day", d.getDayOfMonth());
            o.addProperty("weekName", WEEK_NAMES[i]);
            weekDates.add(o);
        }
        JsonArray sections = new JsonArray();
        for (int s : seed.term.sections) {
            sections.add(s);
        }
        JsonArray schedules = new JsonArray();
        for (Seed.Timetable t : seed.timetables) {
            if (t.classId != classId) {
                continue;
            }
            for (Seed.TimetableEntry e : t.entries) {
                if (e.weeks != null && !e.weeks.contains(week)) {
                    continue;
                }
                JsonObject o = new JsonObject();
                o.addProperty("subjectName", e.subject);
                o.addProperty("classroomName", e.room);
                o.addProperty("teacherName", e.teacher);
                o.addProperty("section", e.section);
                o.addProperty("date", monday.plusDays(e.day - 1).format(DATE));
                o.addProperty("weekName", WEEK_NAMES[e.day - 1]);
                schedules.add(o);
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("weekOfTerm", week);
        body.addProperty("currentWeek", week == current);
        body.add("timetables", sections);
        body.add("weekDates", weekDates);
        body.add("schedules", schedules);
        return body;
    }

    /** The week of term today falls in; 0 or weeks+1 when outside the term. */
    private int currentWeek() {
        long days = ChronoUnit.DAYS.between(termStart, LocalDate.now());
        if (days < 0) {
            return 0;
        }
        return (int) Math.min(days / 7 + 1, seed.term.weeks + 1);
    }

    /** Checks campusId, gradeId and classId of a timetable call; returns the class id. */
    private int checkClass(JsonObject req, Seed.User user) {
        int campusId = intField(req, "campusId");
        checkCampus(user, campusId);
        int gradeId = intField(req, "gradeId");
        int classId = intField(req, "classId");
        Seed.Grade grade = grade(gradeId);
        if (grade.campusId != campusId || grade.classes.stream().noneMatch(c -> c.id == classId)) {
            throw new ApiError(StubServer.NOT_FOUND, "班级不存在");
        }
        return classId;
    }

    // ---------------------------------------------------------------- 评课

    JsonElement evaluationList(JsonObject req, Seed.User user) {
        int campusId = intField(req, "campusId");
        checkCampus(user, campusId);
        int status = intField(req, "evaluateStatus");
        if (status != 0 && status != 1) {
            throw new ApiError(StubServer.BAD_REQUEST, "evaluateStatus 只能是 0 或 1");
        }
        LocalDateTime now = LocalDateTime.now();
        List<Seed.Evaluation> found = new ArrayList<>();
        for (Seed.Evaluation ev : seed.evaluations) {
            boolean done = evaluation(ev.id, user.id) != null;
            if (lesson(ev.scheduleId).campusId == campusId && done == (status == 1)) {
                found.add(ev);
            }
        }
        found.sort(Comparator.comparing((Seed.Evaluation ev) -> lesson(ev.scheduleId).startAt).reversed());
        List<JsonObject> items = new ArrayList<>();
        for (Seed.Evaluation ev : found) {
            Seed.Lesson lesson = lesson(ev.scheduleId);
            JsonObject o = evaluationContent(ev);
            o.addProperty("liveStatus", state(lesson, now).ordinal());
            items.add(o);
        }
        return page(items, req);
    }

    JsonElement evaluationDetail(JsonObject req, Seed.User user) {
        int campusId = intField(req, "campusId");
        checkCampus(user, campusId);
        Seed.Evaluation ev = evaluationActivity(intField(req, "id"));
        Seed.Lesson lesson = lesson(ev.scheduleId);
        if (lesson.campusId != campusId) {
            throw new ApiError(StubServer.NOT_FOUND, "评课活动不存在");
        }
        JsonObject o = evaluationContent(ev);
        o.add("playUrls", playUrls(lesson, LocalDateTime.now()));
        return o;
    }

    JsonElement indicators(JsonObject req, Seed.User user) {
        Seed.Evaluation ev = checkEvaluation(req, user);
        Evaluated mine = evaluation(ev.id, user.id);
        JsonArray list = new JsonArray();
        for (Seed.ScaleItem item : scale(ev.indicatorId).items) {
            JsonObject o = new JsonObject();
            o.addProperty("indicatorScaleId", item.id);
            o.addProperty("indicatorItem", item.item);
            o.addProperty("observationPoint", item.point);
            // The saved score preselects its option; -1 leaves the item unanswered.
            Integer saved = mine == null ? null : mine.scores.get(item.id);
            o.addProperty("score", saved == null ? -1 : saved);
            for (int i = 0; i < 4; i++) {
                o.addProperty("result" + (i + 1), item.results.get(i));
            }
            list.add(o);
        }
        JsonObject body = new JsonObject();
        if (mine != null) {
            body.addProperty("feel", mine.feel);
        }
        body.add("indicators", list);
        return body;
    }

    JsonElement evaluate(JsonObject req, Seed.User user) {
        Seed.Evaluation ev = checkEvaluation(req, user);
        String feel = optString(req, "feel");
        if (feel == null || feel.trim().isEmpty()) {
            throw new ApiError(StubServer.BAD_REQUEST, "请填写听课感受");
        }
        Seed.Lesson lesson = lesson(ev.scheduleId);
        LocalDateTime now = LocalDateTime.now();
        if (state(lesson, now) == State.NOT_STARTED) {
            throw new ApiError(StubServer.CONFLICT, "课程尚未开始，暂不能评课");
        }
        if (now.isAfter(lesson.expireAt)) {
            throw new ApiError(StubServer.CONFLICT, "评课已过期");
        }
        Seed.Scale scale = scale(ev.indicatorId);
        Map<Integer, Integer> scores = new HashMap<>();
        JsonElement array = req.get("scores");
        if (array != null && array.isJsonArray()) {
            for (JsonElement e : array.getAsJsonArray()) {
                JsonObject s = e.getAsJsonObject();
                int itemId = intField(s, "indicatorScaleId");
                int score = intField(s, "score");
                Seed.ScaleItem item = scale.items.stream().filter(i -> i.id == itemId).findFirst()
                        .orElseThrow(() -> new ApiError(StubServer.BAD_REQUEST, "评价指标不存在：" + itemId));
                if (!item.results.contains(score)) {
                    throw new ApiError(StubServer.BAD_REQUEST, "评分不在可选范围内：" + score);
                }
                scores.put(itemId, score);
            }
        }
        Evaluated e = evaluated.computeIfAbsent(ev.id, k -> new HashMap<>())
                .computeIfAbsent(user.id, k -> new Evaluated());
        e.feel = feel;
        e.scores.putAll(scores);
        return new JsonObject();
    }

    private Seed.Evaluation checkEvaluation(JsonObject req, Seed.User user) {
        Seed.Evaluation ev = evaluationActivity(intField(req, "id"));
        checkCampus(user, lesson(ev.scheduleId).campusId);
        if (intField(req, "indicatorId") != ev.indicatorId) {
            throw new ApiError(StubServer.BAD_REQUEST, "评价量表与评课活动不符");
        }
        return ev;
    }

    private JsonObject evaluationContent(Seed.Evaluation ev) {
        JsonObject o = classContent(lesson(ev.scheduleId), ev.id);
        o.addProperty("indicatorId", ev.indicatorId);
        o.addProperty("members", ev.members);
        o.addProperty("creatorName", ev.creator);
        return o;
    }

    private Evaluated evaluation(int evaluationId, int userId) {
        Map<Integer, Evaluated> byUser = evaluated.get(evaluationId);
        return byUser == null ? null : byUser.get(userId);
    }

    // ---------------------------------------------------------------- 听课

    JsonElement listenList(JsonObject req, Seed.User user) {
        checkAnyCampus(user);
        int status = intField(req, "listenStatus");
        if (status != 0 && status != 1) {
            throw new ApiError(StubServer.BAD_REQUEST, "listenStatus 只能是 0 或 1");
        }
        List<Seed.Listen> found = new ArrayList<>();
        for (Seed.Listen l : seed.listens) {
            boolean done = listened.get(l.id).contains(user.id);
            if (user.campusIds.contains(lesson(l.scheduleId).campusId) && done == (status == 1)) {
                found.add(l);
            }
        }
        found.sort(Comparator.comparing((Seed.Listen l) -> lesson(l.scheduleId).startAt).reversed());
        List<JsonObject> items = new ArrayList<>();
        for (Seed.Listen l : found) {
            items.add(listenContent(l));
        }
        return page(items, req);
    }

    JsonElement listenDetail(JsonObject req, Seed.User user) {
        Seed.Listen l = checkListen(req, user);
        JsonObject o = listenContent(l);
        o.add("playUrls", playUrls(lesson(l.scheduleId), LocalDateTime.now()));
        return o;
    }

    JsonElement listenRecords(JsonObject req, Seed.User user) {
        Seed.Listen l = checkListen(req, user);
        JsonArray data = new JsonArray();
        for (Comment c : listenComments.values()) {
            if (c.ownerId == l.id && c.userId == user.id) {
                JsonObject o = new JsonObject();
                o.addProperty("id", c.id);
                o.addProperty("creatorId", c.userId);
                o.addProperty("createTime", c.createTime);
                o.addProperty("comment", c.comment);
                o.addProperty("markTime", c.markTime);
                data.add(o);
            }
        }
        return wrap(data);
    }

    JsonElement listenRecordUpdate(JsonObject req, Seed.User user) {
        Comment c = ownComment(listenComments, req, user);
        c.comment = requiredComment(req);
        return new JsonObject();
    }

    JsonElement listenRecordDelete(JsonObject req, Seed.User user) {
        Comment c = ownComment(listenComments, req, user);
        listenComments.remove(c.id);
        return new JsonObject();
    }

    /** A comment (when "comment" is sent) and/or the listened duration in seconds. */
    JsonElement listenReport(JsonObject req, Seed.User user) {
        Seed.Listen l = checkListen(req, user);
        if (intField(req, "scheduleId") != l.scheduleId) {
            throw new ApiError(StubServer.BAD_REQUEST, "课程与听课活动不符");
        }
        long duration = intField(req, "duration");
        if (duration < 0) {
            throw new ApiError(StubServer.BAD_REQUEST, "听课时长不能为负数");
        }
        Comment comment = null;
        if (req.has("comment")) {
            String text = requiredComment(req);
            if (state(lesson(l.scheduleId), LocalDateTime.now()) == State.NOT_STARTED) {
                throw new ApiError(StubServer.CONFLICT, "课程尚未开始，暂不能点评");
            }
            comment = newComment(l.id, user.id, text);
            String markTime = optString(req, "markTime");
            comment.markTime = markTime == null ? "0" : markTime;
            Integer resItemId = optInt(req, "resItemId");
            comment.resItemId = resItemId == null ? 0 : resItemId;
            comment.createTime = LocalDateTime.now().format(CREATE_TIME);
            listenComments.put(comment.id, comment);
        }
        // Any comment or listened time puts the class on the user's 已听 list.
        if (comment != null || duration > 0) {
            listened.get(l.id).add(user.id);
        }
        return new JsonObject();
    }

    private Seed.Listen checkListen(JsonObject req, Seed.User user) {
        int id = intField(req, "classListenId");
        Seed.Listen l = seed.listens.stream().filter(x -> x.id == id).findFirst()
                .orElseThrow(() -> new ApiError(StubServer.NOT_FOUND, "听课活动不存在"));
        checkCampus(user, lesson(l.scheduleId).campusId);
        return l;
    }

    private JsonObject listenContent(Seed.Listen l) {
        JsonObject o = classContent(lesson(l.scheduleId), l.id);
        o.addProperty("classListenId", l.id);
        o.addProperty("members", l.members);
        o.addProperty("creatorName", l.creator);
        return o;
    }

    // ---------------------------------------------------------------- 巡课

    JsonElement patrolList(JsonObject req, Seed.User user) {
        int campusId = intField(req, "campusId");
        checkCampus(user, campusId);
        int type = intField(req, "type");
        if (type != 0 && type != 1) {
            throw new ApiError(StubServer.BAD_REQUEST, "type 只能是 0 或 1");
        }
        Integer gradeId = optInt(req, "gradeId");
        Integer classId = optInt(req, "classId");
        State wanted = type == 1 ? State.LIVE : State.FINISHED;
        LocalDateTime now = LocalDateTime.now();
        List<Seed.Lesson> found = new ArrayList<>();
        for (Seed.Lesson lesson : seed.lessons) {
            if (lesson.campusId == campusId && state(lesson, now) == wanted
                    && (gradeId == null || lesson.gradeId == gradeId)
                    && (classId == null || lesson.classId == classId)) {
                found.add(lesson);
            }
        }
        Comparator<Seed.Lesson> byStart = Comparator.comparing(lesson -> lesson.startAt);
        found.sort(type == 1 ? byStart : byStart.reversed());
        List<JsonObject> items = new ArrayList<>();
        for (Seed.Lesson lesson : found) {
            items.add(classContent(lesson, lesson.scheduleId));
        }
        return page(items, req);
    }

    JsonElement grades(JsonObject req, Seed.User user) {
        int campusId = intField(req, "campusId");
        checkCampus(user, campusId);
        JsonArray data = new JsonArray();
        for (Seed.Grade g : seed.grades) {
            if (g.campusId != campusId) {
                continue;
            }
            JsonArray classes = new JsonArray();
            for (Seed.SchoolClass c : g.classes) {
                JsonObject co = new JsonObject();
                co.addProperty("classId", c.id);
                co.addProperty("className", c.name);
                classes.add(co);
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", g.id);
            o.addProperty("gradeName", g.name);
            o.add("classes", classes);
            data.add(o);
        }
        return wrap(data);
    }

    JsonElement patrolDetail(JsonObject req, Seed.User user) {
        int type = intField(req, "type");
        if (type != 0 && type != 1) {
            throw new ApiError(StubServer.BAD_REQUEST, "type 只能是 0 或 1");
        }
        Seed.Lesson lesson = lesson(intField(req, "scheduleId"));
        checkCampus(user, lesson.campusId);
        LocalDateTime now = LocalDateTime.now();
        State state = state(lesson, now);
        if (type == 1 && state != State.LIVE) {
            throw new ApiError(StubServer.CONFLICT, "该课程当前没有直播");
        }
        if (type == 0 && state != State.FINISHED) {
            throw new ApiError(StubServer.CONFLICT, "该课程暂无录播");
        }
        JsonObject o = classContent(lesson, lesson.scheduleId);
        o.add("playUrls", playUrls(lesson, now));
        return o;
    }

    JsonElement patrolRecords(JsonObject req, Seed.User user) {
        Seed.Lesson lesson = patrolLesson(req, user);
        JsonArray data = new JsonArray();
        for (Comment c : patrolComments.values()) {
            if (c.ownerId == lesson.scheduleId && c.userId == user.id) {
                JsonObject o = new JsonObject();
                o.addProperty("id", c.id);
                o.addProperty("comment", c.comment);
                o.addProperty("createTime", c.createTime);
                o.addProperty("screenshot", c.screenshot);
                data.add(o);
            }
        }
        return wrap(data);
    }

    JsonElement patrolRecordUpdate(JsonObject req, Seed.User user) {
        checkCampus(user, intField(req, "campusId"));
        Comment c = ownComment(patrolComments, req, user);
        c.comment = requiredComment(req);
        return new JsonObject();
    }

    JsonElement patrolRecordDelete(JsonObject req, Seed.User user) {
        checkCampus(user, intField(req, "campusId"));
        Comment c = ownComment(patrolComments, req, user);
        patrolComments.remove(c.id);
        if (c.file != null) {
            server.removeFile(c.file);
        }
        return new JsonObject();
    }

    /** Multipart report: the text parts come in req, the "file" part (Base64 JPEG text) in file. */
    JsonElement patrolReport(JsonObject req, byte[] file, Seed.User user) {
        Seed.Lesson lesson = patrolLesson(req, user);
        String text = requiredComment(req);
        Comment c = newComment(lesson.scheduleId, user.id, text);
        c.createTime = LocalDateTime.now().format(CREATE_TIME);
        if (file != null && file.length > 0) {
            byte[] image = decodeImage(file);
            c.file = "patrol-" + c.id + (isPng(image) ? ".png" : ".jpg");
            server.putFile(c.file, image);
            c.screenshot = server.baseUrl() + "files/" + c.file;
        }
        patrolComments.put(c.id, c);
        return new JsonObject();
    }

    private Seed.Lesson patrolLesson(JsonObject req, Seed.User user) {
        int campusId = intField(req, "campusId");
        checkCampus(user, campusId);
        Seed.Lesson lesson = lesson(intField(req, "scheduleId"));
        if (lesson.campusId != campusId) {
            throw new ApiError(StubServer.NOT_FOUND, "课程不存在");
        }
        return lesson;
    }

    /** The app sends the snapshot as Base64 text; raw image bytes are kept as they are. */
    private static byte[] decodeImage(byte[] part) {
        if (isJpeg(part) || isPng(part)) {
            return part;
        }
        try {
            return Base64.getMimeDecoder().decode(part);
        } catch (IllegalArgumentException e) {
            return part;
        }
    }

    static boolean isJpeg(byte[] b) {
        return b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8;
    }

    static boolean isPng(byte[] b) {
        return b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
    }

    // ---------------------------------------------------------------- shared

    private Comment newComment(int ownerId, int userId, String text) {
        Comment c = new Comment();
        c.id = nextCommentId++;
        c.ownerId = ownerId;
        c.userId = userId;
        c.comment = text;
        return c;
    }

    private static Comment ownComment(Map<Integer, Comment> comments, JsonObject req, Seed.User user) {
        Comment c = comments.get(intField(req, "id"));
        if (c == null || c.userId != user.id) {
            throw new ApiError(StubServer.NOT_FOUND, "记录不存在");
        }
        return c;
    }

    private static String requiredComment(JsonObject req) {
        String text = optString(req, "comment");
        if (text == null || text.trim().isEmpty()) {
            throw new ApiError(StubServer.BAD_REQUEST, "内容不能为空");
        }
        return text;
    }

    private static State state(Seed.Lesson lesson, LocalDateTime now) {
        if (now.isBefore(lesson.startAt)) {
            return State.NOT_STARTED;
        }
        return now.isAfter(lesson.endAt) ? State.FINISHED : State.LIVE;
    }

    /** The ClassContent fields of a lesson; id is the id of the list entry. */
    private JsonObject classContent(Seed.Lesson lesson, int id) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("scheduleId", lesson.scheduleId);
        o.addProperty("className", schoolClass(lesson.classId).name);
        o.addProperty("subjectName", lesson.subject);
        o.addProperty("gradeName", grade(lesson.gradeId).name);
        o.addProperty("campusName", campusName(lesson.campusId));
        o.addProperty("classroomName", lesson.room);
        o.addProperty("teacherName", lesson.teacher);
        o.addProperty("date", lesson.startAt.format(DATE));
        o.addProperty("timeStart", lesson.startAt.format(CLOCK));
        o.addProperty("timeEnd", lesson.endAt.format(CLOCK));
        o.addProperty("startTime", lesson.startAt.format(DATE_TIME));
        o.addProperty("expireTime", lesson.expireAt.format(DATE_TIME));
        return o;
    }

    /** Live camera streams while the lesson is live, recorded sections after it; none before. */
    private JsonArray playUrls(Seed.Lesson lesson, LocalDateTime now) {
        JsonArray urls = new JsonArray();
        State state = state(lesson, now);
        if (state == State.NOT_STARTED) {
            return urls;
        }
        boolean live = state == State.LIVE;
        for (int i = 1; i <= lesson.videoCount(); i++) {
            JsonObject o = new JsonObject();
            o.addProperty("resItemId", lesson.scheduleId * 10 + i);
            o.addProperty("playUrl", server.baseUrl() + "video/" + lesson.scheduleId
                    + (live ? "-live-" : "-") + i + ".mp4");
            o.addProperty("isLiveStream", live);
            urls.add(o);
        }
        return urls;
    }

    /** One page of items with total, page, pageSize and pageCount (at least 1). */
    private static JsonObject page(List<JsonObject> items, JsonObject req) {
        int page = intField(req, "page");
        int pageSize = intField(req, "pageSize");
        if (page < 1 || pageSize < 1) {
            throw new ApiError(StubServer.BAD_REQUEST, "分页参数错误");
        }
        int pageCount = Math.max(1, (items.size() + pageSize - 1) / pageSize);
        JsonArray data = new JsonArray();
        int from = (int) Math.min((long) (page - 1) * pageSize, items.size());
        int to = Math.min(from + pageSize, items.size());
        for (JsonObject o : items.subList(from, to)) {
            data.add(o);
        }
        JsonObject body = new JsonObject();
        body.addProperty("total", items.size());
        body.addProperty("pageCount", pageCount);
        body.addProperty("page", page);
        body.addProperty("pageSize", pageSize);
        body.add("data", data);
        return body;
    }

    private static JsonObject wrap(JsonArray data) {
        JsonObject body = new JsonObject();
        body.add("data", data);
        return body;
    }

    private static void checkCampus(Seed.User user, int campusId) {
        if (!user.campusIds.contains(campusId)) {
            throw new ApiError(StubServer.NO_PERMISSION, "没有该校区的数据权限");
        }
    }

    private static void checkAnyCampus(Seed.User user) {
        if (user.campusIds.isEmpty()) {
            throw new ApiError(StubServer.NO_PERMISSION, "没有该校区的数据权限");
        }
    }

    private Seed.Lesson lesson(int scheduleId) {
        return seed.lessons.stream().filter(l -> l.scheduleId == scheduleId).findFirst()
                .orElseThrow(() -> new ApiError(StubServer.NOT_FOUND, "课程不存在"));
    }

    private Seed.Evaluation evaluationActivity(int id) {
        return seed.evaluations.stream().filter(e -> e.id == id).findFirst()
                .orElseThrow(() -> new ApiError(StubServer.NOT_FOUND, "评课活动不存在"));
    }

    private Seed.Scale scale(int id) {
        return seed.indicatorScales.stream().filter(s -> s.id == id).findFirst()
                .orElseThrow(() -> new ApiError(StubServer.NOT_FOUND, "评价量表不存在"));
    }

    private Seed.Grade grade(int gradeId) {
        return seed.grades.stream().filter(g -> g.id == gradeId).findFirst()
                .orElseThrow(() -> new ApiError(StubServer.NOT_FOUND, "年级不存在"));
    }

    private Seed.SchoolClass schoolClass(int classId) {
        for (Seed.Grade g : seed.grades) {
            for (Seed.SchoolClass c : g.classes) {
                if (c.id == classId) {
                    return c;
                }
            }
        }
        throw new ApiError(StubServer.NOT_FOUND, "班级不存在");
    }

    private String campusName(int campusId) {
        for (Seed.School s : seed.schools) {
            if (s.id == campusId) {
                return s.name;
            }
        }
        return "";
    }

    // ---------------------------------------------------------------- request fields

    static int intField(JsonObject req, String key) {
        Integer value = optInt(req, key);
        if (value == null) {
            throw new ApiError(StubServer.BAD_REQUEST, "缺少参数 " + key);
        }
        return value;
    }

    /** An int sent as a number or as a numeric string; null when absent. */
    static Integer optInt(JsonObject req, String key) {
        JsonElement e = req.get(key);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        try {
            return e.getAsJsonPrimitive().isNumber() ? e.getAsInt() : Integer.parseInt(e.getAsString().trim());
        } catch (RuntimeException ex) {
            throw new ApiError(StubServer.BAD_REQUEST, "参数 " + key + " 不是整数");
        }
    }

    static String optString(JsonObject req, String key) {
        JsonElement e = req.get(key);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (!e.isJsonPrimitive()) {
            throw new ApiError(StubServer.BAD_REQUEST, "参数 " + key + " 格式错误");
        }
        return e.getAsString();
    }
}
