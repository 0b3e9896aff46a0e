// Stand-in for the school backend's database: the seed data of the stand-in server, read from
// stubs/host/seed.json by Gson. Field names follow the seed file.
package stubserver;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

final class Seed {
    static final String DEFAULT_PATH = "stubs/host/seed.json";

    List<School> schools;
    Upgrade upgrade;
    Pact pact;
    List<User> users;
    List<Grade> grades;
    Term term;
    List<Timetable> timetables;
    List<Lesson> lessons;
    List<Scale> indicatorScales;
    List<Evaluation> evaluations;
    List<EvaluationResult> evaluationResults;
    List<Listen> listens;
    List<ListenComment> listenComments;
    /** Minutes a login token stays valid; absent means it stays valid while the server runs. */
    Integer sessionMinutes;

    static final class School {
        int id;
        String name;
        boolean global;
        boolean local;
    }

    static final class Upgrade {
        String version;
        String text;
        boolean enable;
        boolean compulsory;
    }

    static final class Pact {
        String popText;
    }

    static final class User {
        int id;
        String phone;
        String name;
        String avatar;
        /** Campuses whose data the user may read; empty means no rights (10403). */
        List<Integer> campusIds;
        /** The classes on the user's timetable tabs. */
        List<TeacherClass> classes;
    }

    static final class TeacherClass {
        int campusId;
        int gradeId;
        int classId;
    }

    static final class Grade {
        int id;
        int campusId;
        String name;
        List<SchoolClass> classes;
    }

    static final class SchoolClass {
        int id;
        String name;
    }

    static final class Term {
        int weeks;
        /** The week of term that the server's start date falls in. */
        int currentWeek;
        List<Integer> sections;
    }

    static final class Timetable {
        int classId;
        List<TimetableEntry> entries;
    }

    static final class TimetableEntry {
        /** 1 = Monday ... 7 = Sunday. */
        int day;
        int section;
        String subject;
        String room;
        String teacher;
        /** Weeks of term the entry applies to; null means every week. */
        List<Integer> weeks;
    }

    /**
     * A scheduled lesson. Its time is either relative to the server's start (startOffsetMinutes,
     * minutes: used for lessons that are live while the server runs) or a clock time on a day
     * relative to the start date (day, start, end).
     */
    static final class Lesson {
        int scheduleId;
        int campusId;
        int gradeId;
        int classId;
        String subject;
        String teacher;
        String room;
        Integer startOffsetMinutes;
        int minutes;
        int day;
        String start;
        String end;
        /** Days after the end during which the recording can be watched; default 7. */
        Integer expireDays;
        /** Video sections (recorded) or camera streams (live); default 1. */
        Integer videos;

        // Filled by resolveTimes.
        transient LocalDateTime startAt;
        transient LocalDateTime endAt;
        transient LocalDateTime expireAt;

        void resolveTimes(LocalDateTime serverStart) {
            if (startOffsetMinutes != null) {
                LocalDateTime dayStart = serverStart.toLocalDate().atStartOfDay();
                LocalDateTime dayEnd = serverStart.toLocalDate().atTime(23, 59);
                startAt = serverStart.plusMinutes(startOffsetMinutes).truncatedTo(ChronoUnit.MINUTES);
                if (startAt.isBefore(dayStart)) {
                    startAt = dayStart;
                }
                endAt = startAt.plusMinutes(minutes);
                // The app joins one date with both clock times, so a lesson must not cross midnight.
                if (endAt.isAfter(dayEnd)) {
                    endAt = dayEnd;
                }
            } else {
                LocalDate date = serverStart.toLocalDate().plusDays(day);
                startAt = LocalDateTime.of(date, LocalTime.parse(start));
                endAt = LocalDateTime.of(date, LocalTime.parse(end));
            }
            expireAt = endAt.plusDays(expireDays == null ? 7 : expireDays);
        }

        int videoCount() {
            return videos == null ? 1 : videos;
        }
    }

    static final class Scale {
        int id;
        List<ScaleItem> items;
    }

    static final class ScaleItem {
        int id;
        String item;
        String point;
        /** The scores of the four options, best first. */
        List<Integer> results;
    }

    static final class Evaluation {
        int id;
        int scheduleId;
        int indicatorId;
        String creator;
        String members;
    }

    static final class EvaluationResult {
        int evaluationId;
        int userId;
        String feel;
        List<Score> scores;
    }

    static final class Score {
        int indicatorScaleId;
        int score;
    }

    static final class Listen {
        int id;
        int scheduleId;
        String creator;
        String members;
        /** Users who have already listened (their 已听 list). */
        List<Integer> listenedBy;
    }

    static final class ListenComment {
        int listenId;
        int userId;
        String comment;
        String markTime;
        int resItemId;
        int minutesAgo;
    }

    /** Reads stubs/host/seed.json from the working dir, else the file named by -Dstubserver.seed. */
    static Seed load(LocalDateTime serverStart) throws IOException {
        File file = new File(DEFAULT_PATH);
        if (!file.isFile()) {
            String property = System.getProperty("stubserver.seed");
            if (property == null) {
                throw new IOException("seed not found: " + file.getAbsolutePath() + " (set -Dstubserver.seed)");
            }
            file = new File(property);
        }
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        Seed seed = new Gson().fromJson(text, Seed.class);
        for (Lesson lesson : seed.lessons) {
            lesson.resolveTimes(serverStart);
        }
        // Lists the seed may leave out.
        if (seed.evaluationResults == null) {
            seed.evaluationResults = new ArrayList<>();
        }
        if (seed.listenComments == null) {
            seed.listenComments = new ArrayList<>();
        }
        for (Listen listen : seed.listens) {
            if (listen.listenedBy == null) {
                listen.listenedBy = new ArrayList<>();
            }
        }
        for (User user : seed.users) {
            if (user.campusIds == null) {
                user.campusIds = new ArrayList<>();
            }
            if (user.classes == null) {
                user.classes = new ArrayList<>();
            }
        }
        return seed;
    }
}
