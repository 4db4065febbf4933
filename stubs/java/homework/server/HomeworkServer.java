package homework.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * Stand-in for the homework server, which is not part of this project. It holds the one homework
 * of homework/homework.json, answers the requests the app's screens make from that and from what
 * has been submitted, records the submissions, and serves the images it names.
 * <pre>
 *   POST /homework/question                 the question before, at or after questions_id
 *   POST /homework/choice_question_answer   records a question's answer
 *   POST /homework/answer                   the answer card
 *   POST /homework/page                     a page of the homework by homework_id and page
 *   POST /homework/submit                   records a written page
 *   GET  /images/NAME                       an image
 * </pre>
 * Run it with ./build.sh server [PORT]; port 0 takes a free one.
 */
public class HomeworkServer extends NanoHTTPD {
    private static final String[] TYPES = {"", "单选题", "多选题", "解答题"};

    private final Gson gson = new Gson();
    private final JsonObject homework;
    private final List<JsonObject> questions = new ArrayList<>();
    private final Map<String, String> answers = new HashMap<>();
    private final List<Map<String, String>> submissions = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final File uploads;

    public HomeworkServer(int port) throws IOException {
        super("127.0.0.1", port);
        try (InputStream in = HomeworkServer.class.getResourceAsStream("/homework/homework.json")) {
            homework = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        }
        for (JsonElement question : homework.getAsJsonArray("questions")) {
            questions.add(question.getAsJsonObject());
        }
        uploads = Files.createTempDirectory("homework-uploads").toFile();
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        HomeworkServer server = new HomeworkServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
        System.out.println("homework server stand-in at " + server.getBaseUrl());
        Thread.currentThread().join();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getListeningPort();
    }

    /** What was posted to /homework/submit and /homework/choice_question_answer, in order. */
    public List<Map<String, String>> getSubmissions() {
        return new ArrayList<>(submissions);
    }

    @Override
    public Response serve(IHTTPSession session) {
        try {
            String uri = session.getUri();
            if (uri.startsWith("/images/")) {
                return image(uri.substring("/images/".length()));
            }
            Map<String, String> files = new HashMap<>();
            session.parseBody(files);
            Map<String, String> form = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> parameter : session.getParameters().entrySet()) {
                form.put(parameter.getKey(), parameter.getValue().get(0));
            }
            if (files.containsKey("image")) {
                File saved = new File(uploads, System.nanoTime() + ".jpg");
                Files.copy(new File(files.get("image")).toPath(), saved.toPath(), StandardCopyOption.REPLACE_EXISTING);
                form.put("image", saved.getPath());
            }
            JsonObject answer;
            synchronized (this) {
                answer = answer(uri, form);
            }
            return newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", answer.toString());
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, String.valueOf(e));
        }
    }

    private Response image(String name) {
        InputStream in = HomeworkServer.class.getResourceAsStream("/homework/images/" + name);
        if (name.contains("/") || in == null) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "no image " + name);
        }
        return newChunkedResponse(Response.Status.OK, "image/png", in);
    }

    private JsonObject answer(String uri, Map<String, String> form) {
        switch (uri) {
            case "/homework/question":
                return ownHomework(form) ? question(form) : reply(0, "没有找到该作业");
            case "/homework/choice_question_answer":
                return recordAnswer(form);
            case "/homework/answer":
                return ownHomework(form) ? answerCard() : reply(0, "没有找到该作业");
            case "/homework/page":
                return page(form);
            case "/homework/submit":
                return recordPage(form);
            default:
                return reply(0, "没有该接口 " + uri);
        }
    }

    private boolean ownHomework(Map<String, String> form) {
        return homework.get("student_homework_id").getAsString().equals(form.get("student_homework_id"));
    }

    /** updown 0: the question itself ("0" the first); 1 the next; -1 the one before. */
    private JsonObject question(Map<String, String> form) {
        int index = indexOf(form.get("questions_id"));
        if (index < 0) {
            index = 0;
        } else if ("1".equals(form.get("updown"))) {
            index = Math.min(index + 1, questions.size() - 1);
        } else if ("-1".equals(form.get("updown"))) {
            index = Math.max(index - 1, 0);
        }
        JsonObject question = questions.get(index);
        String id = question.get("questions_id").getAsString();
        String examType = question.get("exam_type").getAsString();
        JsonObject topic = new JsonObject();
        topic.addProperty("stem", question.get("stem").getAsString().replace("{images}", getBaseUrl() + "/images"));
        topic.addProperty("homework_image", question.has("image") ? imageUrl(question.get("image").getAsString()) : "");
        JsonArray options = new JsonArray();
        if (question.has("options")) {
            List<String> chosen = letters(answers.get(id));
            JsonArray texts = question.getAsJsonArray("options");
            for (int i = 0; i < texts.size(); i++) {
                JsonObject option = new JsonObject();
                option.addProperty("context", texts.get(i).getAsString());
                option.addProperty("options", chosen.contains(String.valueOf((char) ('A' + i))) ? 1 : 0);
                options.add(option);
            }
        }
        topic.add("option", options);
        JsonObject data = new JsonObject();
        data.addProperty("questions_id", id);
        data.addProperty("number", String.valueOf(index + 1));
        data.addProperty("counts", String.valueOf(questions.size()));
        data.addProperty("exam_type", examType);
        data.addProperty("student_homework_id", homework.get("student_homework_id").getAsInt());
        data.add("topic", topic);
        return success(1, data);
    }

    private JsonObject recordAnswer(Map<String, String> form) {
        if (!ownHomework(form)) {
            return reply("0", "没有找到该作业");
        }
        if (indexOf(form.get("questions_id")) < 0) {
            return reply("0", "没有该题目");
        }
        String answer = form.get("image") != null ? form.get("image") : form.getOrDefault("student_answer", "").trim();
        answers.put(form.get("questions_id"), answer);
        submissions.add(form);
        return success("1", null);
    }

    /** Each question's state: 0 not answered, 1 answered (to be marked), 2 right, 4 wrong. */
    private JsonObject answerCard() {
        Map<String, JsonArray> byType = new LinkedHashMap<>();
        int right = 0;
        for (int i = 0; i < questions.size(); i++) {
            JsonObject question = questions.get(i);
            String id = question.get("questions_id").getAsString();
            String given = answers.get(id);
            int state;
            if (given == null || given.isEmpty()) {
                state = 0;
            } else if (!question.has("answer")) {
                state = 1;
            } else if (letters(given).equals(letters(question.get("answer").getAsString()))) {
                state = 2;
                right++;
            } else {
                state = 4;
            }
            JsonObject task = new JsonObject();
            task.addProperty("taskIndex", i + 1);
            task.addProperty("taskId", Integer.parseInt(id));
            task.addProperty("taskState", state);
            task.addProperty("testType", state == 4 ? 1 : 0);
            task.addProperty("student_answer", given == null ? "" : given);
            byType.computeIfAbsent(question.get("exam_type").getAsString(), type -> new JsonArray()).add(task);
        }
        JsonArray taskList = new JsonArray();
        for (Map.Entry<String, JsonArray> type : byType.entrySet()) {
            JsonObject numList = new JsonObject();
            numList.add("taskInfo", type.getValue());
            JsonArray taskNumList = new JsonArray();
            taskNumList.add(numList);
            JsonObject entry = new JsonObject();
            entry.addProperty("taskTypeId", Integer.parseInt(type.getKey()));
            entry.addProperty("taskType", TYPES[Integer.parseInt(type.getKey())]);
            entry.add("taskNumList", taskNumList);
            taskList.add(entry);
        }
        JsonObject data = new JsonObject();
        data.addProperty("taskCount", questions.size());
        data.addProperty("correctNum", right);
        data.addProperty("avgCorrectNum", (double) right / questions.size());
        data.add("taskList", taskList);
        return success(1, data);
    }

    private JsonObject page(Map<String, String> form) {
        if (!homework.get("homework_id").getAsString().equals(form.get("homework_id"))) {
            return reply(0, "没有找到该作业");
        }
        for (JsonElement element : homework.getAsJsonArray("pages")) {
            JsonObject page = element.getAsJsonObject();
            if (page.get("page").getAsString().equals(form.get("page"))) {
                JsonObject data = new JsonObject();
                data.addProperty("student_homework_id", homework.get("student_homework_id").getAsInt());
                data.addProperty("homework_image", imageUrl(page.get("image").getAsString()));
                data.addProperty("exam_type", page.get("exam_type").getAsString());
                return success(1, data);
            }
        }
        return reply(0, "作业没有第" + form.get("page") + "页");
    }

    private JsonObject recordPage(Map<String, String> form) {
        for (String field : Arrays.asList("homework_id", "image", "student_homework_id", "exam_type", "page", "correct_answer")) {
            if (form.get(field) == null) {
                return reply("0", "缺少 " + field);
            }
        }
        if (!ownHomework(form) || !homework.get("homework_id").getAsString().equals(form.get("homework_id"))) {
            return reply("0", "没有找到该作业");
        }
        submissions.add(form);
        return success("1", null);
    }

    private int indexOf(String questionsId) {
        for (int i = 0; i < questions.size(); i++) {
            if (questions.get(i).get("questions_id").getAsString().equals(questionsId)) {
                return i;
            }
        }
        return -1;
    }

    private static List<String> letters(String answer) {
        List<String> letters = new ArrayList<>(Arrays.asList(answer == null ? new String[0] : answer.trim().split("\\s+")));
        Collections.sort(letters);
        return letters;
    }

    private String imageUrl(String name) {
        return getBaseUrl() + "/images/" + name;
    }

    private JsonObject success(Object code, JsonObject data) {
        JsonObject answer = reply(code, "ok");
        answer.add("data", data);
        return answer;
    }

    /** code is an int or a string, as the bean that reads the answer has it. */
    private JsonObject reply(Object code, String message) {
        JsonObject answer = new JsonObject();
        answer.add("code", gson.toJsonTree(code));
        answer.addProperty("message", message);
        return answer;
    }
}
