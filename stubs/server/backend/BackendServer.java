/*
 * Stand-in for the app's backend, which cannot be had: one process serving the HTTP API that the
 * app calls under api/values, the course files under AppContent, and an FTP server that takes
 * profile pictures. It is written from the app's callers and answers only the calls the app makes;
 * every reply is computed from stubs/data/catalog.json and from what earlier calls stored in
 * memory. Start it with the README's command, or in-process with new BackendServer(dir).start().
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {
    public static final int HTTP_PORT = 8090;
    public static final int FTP_PORT = 2121;
    /** The FTP account the app's ftp_username and ftp_password settings name. */
    static final String FTP_USER = "dsftp";
    static final String FTP_PASSWORD = "dsftp";
    static final String PROFILE_PICTURES = "AppContent/IMAGES/profilepic";
    private static final String API = "/api/values/";
    private static final String[] PROFILE_FIELDS = {"FirstName", "LastName", "MobileNo", "Email", "DOB", "gender", "Location", "Language", "ProfilePicture"};

    private final Path dataDir;
    private final Path uploadDir;
    private final Map<String, JSONObject> courses = new LinkedHashMap<>();
    private final Map<String, JSONObject> modules = new HashMap<>();
    private final Map<String, JSONObject> competencies = new HashMap<>();
    private final Map<String, JSONObject> videos = new HashMap<>();
    /** Child id to parent object: module to course, competency to module, video to competency. */
    private final Map<String, JSONObject> parent = new HashMap<>();

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> viewCounts = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;
    private FtpServer ftp;

    private static class User {
        final String id;
        final Map<String, String> profile = new HashMap<>();
        final Set<String> watchlist = new LinkedHashSet<>();
        final Set<String> downloads = new LinkedHashSet<>();
        final Map<String, Integer> ratings = new HashMap<>();
        /** Viewed video ids, the latest last. */
        final LinkedHashSet<String> views = new LinkedHashSet<>();
        final Map<String, String> testMarks = new HashMap<>();
        /** Course id to {marks, total, percent, date}, the latest last. */
        final LinkedHashMap<String, Object[]> achievements = new LinkedHashMap<>();
        long appSeconds;

        User(String id) {
            this.id = id;
        }
    }

    /** A reply the app treats as an error: 404 for an unknown id or path, 400 for a missing field. */
    private static class Failure extends Exception {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public BackendServer(Path dataDir) throws IOException, JSONException {
        this.dataDir = dataDir;
        this.uploadDir = Files.createTempDirectory("backend-uploads");
        Files.createDirectories(uploadDir.resolve(PROFILE_PICTURES));
        JSONArray list = new JSONObject(new String(Files.readAllBytes(dataDir.resolve("catalog.json")), StandardCharsets.UTF_8)).getJSONArray("courses");
        for (int c = 0; c < list.length(); c++) {
            JSONObject course = list.getJSONObject(c);
            courses.put(course.getString("id"), course);
            for (JSONObject module : objects(course.getJSONArray("modules"))) {
                index(modules, module, course);
                for (JSONObject comp : objects(module.getJSONArray("competencies"))) {
                    index(competencies, comp, module);
                    for (JSONObject video : objects(comp.getJSONArray("videos"))) {
                        index(videos, video, comp);
                    }
                }
            }
        }
    }

    private void index(Map<String, JSONObject> map, JSONObject child, JSONObject parentObject) throws JSONException {
        map.put(child.getString("id"), child);
        parent.put(child.getString("id"), parentObject);
    }

    public static void main(String[] args) throws Exception {
        new BackendServer(Paths.get(args.length > 0 ? args[0] : "stubs/data")).start();
        new CountDownLatch(1).await();
    }

    public void start() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 0);
        http.createContext("/", this::handle);
        http.start();

        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress("127.0.0.1");
        listenerFactory.setPort(FTP_PORT);
        serverFactory.addListener("default", listenerFactory.createListener());
        UserManager userManager = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName(FTP_USER);
        user.setPassword(FTP_PASSWORD);
        user.setHomeDirectory(uploadDir.toString());
        List<Authority> authorities = new ArrayList<>();
        authorities.add(new WritePermission());
        user.setAuthorities(authorities);
        userManager.save(user);
        serverFactory.setUserManager(userManager);
        ftp = serverFactory.createServer();
        ftp.start();
        System.out.println("Backend stand-in: HTTP on 127.0.0.1:" + HTTP_PORT + ", FTP on 127.0.0.1:" + FTP_PORT + " (uploads in " + uploadDir + ")");
    }

    /** The marks ("3/4") the user last got in the pre-test of a competency, or null; for the tests. */
    public synchronized String preTestMarks(String userId, String compId) {
        User user = users.get(userId);
        return user == null ? null : user.testMarks.get(compId);
    }

    public void stop() {
        http.stop(0);
        ftp.stop();
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String method = exchange.getRequestMethod();
        byte[] body = exchange.getRequestBody().readAllBytes();
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            String path = URLDecoder.decode(uri.getRawPath(), "UTF-8");
            if (path.startsWith("/AppContent/")) {
                Path file = file(path.substring(1));
                type = contentType(file.toString());
                out = Files.readAllBytes(file);
            } else {
                Object reply;
                synchronized (this) {
                    reply = route(method, path, form(uri.getRawQuery()), body);
                }
                if (reply instanceof String) {
                    type = "text/plain; charset=utf-8";
                }
                out = reply.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Failure f) {
            status = f.status;
            out = error(f.getMessage());
        } catch (Exception e) {
            status = 500;
            out = error(e.toString());
        }
        System.out.println(method + " " + uri + " -> " + status);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] error(String message) {
        try {
            return new JSONObject().put("error", message).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private Object route(String method, String path, Map<String, String> query, byte[] body) throws Exception {
        if (!path.startsWith(API)) {
            throw new Failure(404, "No such path: " + path);
        }
        String[] parts = path.substring(API.length()).split("/");
        String id = parts.length > 1 ? parts[1] : null;
        Map<String, String> form = "POST".equals(method) ? form(new String(body, StandardCharsets.UTF_8)) : query;
        switch (method + " " + parts[0]) {
            case "POST Home":
                return register(form);
            case "GET Home":
                return home(query);
            case "POST Login":
                return login(form);
            case "POST SaveUserDetails":
                return saveNames(form);
            case "POST UserLanguage":
                user(required(form, "UserId")).profile.put("Language", required(form, "Language"));
                return "Success";
            case "GET courses":
                return parts.length == 3 && "module".equals(id) ? modulesOf(parts[2]) : courseList(query);
            case "GET Competency":
                return competenciesOf(id);
            case "GET Videos":
                return videosOf(id, query.containsKey("userid") ? user(query.get("userid")) : null);
            case "POST ResourceDuration":
                return view(query);
            case "POST SubmitRating":
                return rate(form);
            case "POST addtowatchlist":
                return watchlist(query);
            case "POST addtodownload":
                return download(query);
            case "GET GetWatchList":
                return watchlistOf(user(id));
            case "GET searchvideos":
                return search(required(query, "name", true));
            case "GET Test":
                return new JSONObject().put("Exam", questions(find(competencies, id).getJSONArray("questions"), id));
            case "GET CourseTest":
                return new JSONObject().put("Exam", questions(course(id).getJSONArray("exam"), id));
            case "POST SubmitTest":
                return submit(json(body), false);
            case "POST CourseWiseSubmitTest":
                return submit(json(body), true);
            case "GET dashboard":
                return dashboard(user(id));
            case "GET morecourses":
                return viewedCourses(user(id), true);
            case "GET moreachievements":
                return achievements(user(id), true);
            case "GET appduration":
                return appDuration(query);
            case "GET UserDetails":
                return userDetails(user(id));
            case "POST UpdateuserDetails":
                return updateUser(form);
            default:
                throw new Failure(404, "No such call: " + method + " " + path);
        }
    }

    // Sign-up and sign-in

    private JSONObject register(Map<String, String> form) throws Exception {
        String first = required(form, "FirstName");
        String last = required(form, "LastName", true);
        String mobile = required(form, "MobileNo");
        required(form, "Type");
        if (byMobile(mobile) != null) {
            return new JSONObject().put("Response", "Failure");
        }
        User user = new User(String.valueOf(users.size() + 1));
        user.profile.put("FirstName", first);
        user.profile.put("LastName", last.isEmpty() ? null : last);
        user.profile.put("MobileNo", mobile);
        users.put(user.id, user);
        return new JSONObject().put("Response", "Success").put("oTp", sendCode(user)).put("userId", user.id);
    }

    private JSONObject login(Map<String, String> form) throws Exception {
        User user = byMobile(required(form, "MobileNo"));
        required(form, "Type");
        if (user == null) {
            return new JSONObject().put("Response", "Failure");
        }
        return new JSONObject().put("Response", "Success").put("oTp", sendCode(user)).put("userId", user.id)
                .put("language", nullable(user.profile.get("Language")));
    }

    private String sendCode(User user) {
        String code = String.valueOf(1000 + random.nextInt(9000));
        System.out.println("SMS to " + user.profile.get("MobileNo") + ": <#> Your Digital Sakshar code is " + code);
        return code;
    }

    private String saveNames(Map<String, String> form) throws Failure {
        User user = byMobile(required(form, "MobileNo"));
        if (user == null) {
            throw new Failure(404, "No user with mobile number " + form.get("MobileNo"));
        }
        user.profile.put("FirstName", required(form, "FirstName"));
        String last = required(form, "LastName", true);
        user.profile.put("LastName", last.isEmpty() ? null : last);
        return "Success";
    }

    private User byMobile(String mobile) {
        for (User user : users.values()) {
            if (mobile.equals(user.profile.get("MobileNo"))) {
                return user;
            }
        }
        return null;
    }

    // Courses, modules, competencies and videos

    private JSONObject home(Map<String, String> query) throws Exception {
        User user = query.containsKey("id") ? user(query.get("id")) : null;
        String language = user == null ? required(query, "language") : user.profile.get("Language");
        if (language == null) {
            language = "English";
        }
        List<JSONObject> inLanguage = inLanguage(language);
        JSONArray slider = new JSONArray();
        for (JSONObject course : top(sorted(inLanguage, "new", user), 3)) {
            slider.put(new JSONObject().put("CourseImageBackground", course.getString("image")));
        }
        return new JSONObject()
                .put("PopularCourses", courseArray(top(sorted(inLanguage, "popular", user), 5)))
                .put("NewCourses", courseArray(top(sorted(inLanguage, "new", user), 5)))
                .put("RecommededCourses", courseArray(top(sorted(inLanguage, "recommended", user), 5)))
                .put("SliderImage", slider);
    }

    private JSONArray courseList(Map<String, String> query) throws Exception {
        String type = required(query, "coursetype");
        List<JSONObject> inLanguage = inLanguage(required(query, "language"));
        if (type.equals("new") || type.equals("popular") || type.equals("recommended")) {
            return courseArray(sorted(inLanguage, type, null));
        }
        List<JSONObject> ofType = new ArrayList<>();
        for (JSONObject course : inLanguage) {
            if (course.getString("type").equalsIgnoreCase(type)) {
                ofType.add(course);
            }
        }
        return courseArray(ofType);
    }

    private List<JSONObject> inLanguage(String language) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject course : courses.values()) {
            if (course.getString("language").equalsIgnoreCase(language)) {
                list.add(course);
            }
        }
        return list;
    }

    /**
     * new: the latest added first; popular: the most viewed first; recommended: the courses the
     * user has not viewed yet, the best rated first. Ties keep the catalog's order.
     */
    private List<JSONObject> sorted(List<JSONObject> list, String order, User user) throws JSONException {
        List<JSONObject> result = new ArrayList<>(list);
        Map<JSONObject, Double> key = new HashMap<>();
        for (JSONObject course : list) {
            double value;
            if (order.equals("new")) {
                value = -LocalDate.parse(course.getString("added")).toEpochDay();
            } else if (order.equals("popular")) {
                value = -courseViews(course);
            } else {
                value = -courseRating(course);
                if (user != null && !viewedVideos(user, course).isEmpty()) {
                    result.remove(course);
                }
            }
            key.put(course, value);
        }
        result.sort(Comparator.comparing(key::get));
        return result;
    }

    private static List<JSONObject> top(List<JSONObject> list, int count) {
        return list.subList(0, Math.min(count, list.size()));
    }

    private JSONArray courseArray(List<JSONObject> list) throws JSONException {
        JSONArray array = new JSONArray();
        for (JSONObject course : list) {
            array.put(new JSONObject().put("CourseId", course.getString("id")).put("CourseName", course.getString("name"))
                    .put("CourseImg_Back", course.getString("image")).put("description", course.getString("description")));
        }
        return array;
    }

    private JSONObject modulesOf(String courseId) throws Exception {
        JSONObject course = course(courseId);
        JSONArray list = new JSONArray();
        for (JSONObject module : objects(course.getJSONArray("modules"))) {
            list.put(new JSONObject().put("ModuleId", module.getString("id")).put("ModuleName", module.getString("name"))
                    .put("description", module.getString("description")).put("ModuleImg_Back", module.getString("image")));
        }
        return new JSONObject().put("modulebanner", course.getString("image"))
                .put("IsTestAvailable", course.getJSONArray("exam").length() > 0).put("Module", list);
    }

    private JSONObject competenciesOf(String moduleId) throws Exception {
        JSONArray comps = find(modules, moduleId).getJSONArray("competencies");
        if (comps.length() == 0) {
            throw new Failure(404, "Module " + moduleId + " has no competencies yet");
        }
        JSONArray list = new JSONArray();
        for (JSONObject comp : objects(comps)) {
            list.put(new JSONObject().put("compId", comp.getString("id")).put("compName", comp.getString("name"))
                    .put("description", comp.getString("description")).put("compImg", "thumb.png")
                    .put("videocount", comp.getJSONArray("videos").length())
                    .put("pdfcount", comp.getString("pdf").isEmpty() ? 0 : 1)
                    .put("MCQcount", comp.getJSONArray("questions").length()));
        }
        return new JSONObject().put("competency", list);
    }

    private JSONObject videosOf(String compId, User user) throws Exception {
        JSONObject comp = find(competencies, compId);
        JSONArray list = new JSONArray();
        for (JSONObject video : objects(comp.getJSONArray("videos"))) {
            String id = video.getString("id");
            list.put(videoJson(video).put("IsAddedtoWatchList", user != null && user.watchlist.contains(id))
                    .put("isDownloaded", user != null && user.downloads.contains(id))
                    .put("OfflineUrl", video.getString("offline"))
                    .put("userRating", user == null ? 0 : user.ratings.getOrDefault(id, 0)));
        }
        JSONObject course = parent.get(parent.get(compId).getString("id"));
        return new JSONObject().put("CompId", compId).put("compName", comp.getString("name"))
                .put("CompDesc", comp.getString("description")).put("Category", course.getString("type"))
                .put("Comp_backImg", "thumb.png").put("VideoDetails", list);
    }

    /** The fields every video listing shares. */
    private JSONObject videoJson(JSONObject video) throws JSONException {
        String id = video.getString("id");
        return new JSONObject().put("CompId", parent.get(id).getString("id")).put("Topicid", id)
                .put("TopicName", video.getString("name")).put("URL", video.getString("youtube"))
                .put("Thumbnail", "thumb.png").put("description", video.getString("description"))
                .put("Rate", rating(id)).put("ViewCount", String.valueOf(viewCounts.getOrDefault(id, 0)));
    }

    private JSONArray search(String name) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject video : videos.values()) {
            if (video.getString("name").toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT))) {
                list.put(videoJson(video).put("IsAddedtoWatchList", false));
            }
        }
        return list;
    }

    // What a user does with videos

    private String view(Map<String, String> query) throws Failure {
        User user = user(required(query, "userid"));
        String videoId = find(videos, required(query, "topicid")).optString("id");
        viewCounts.merge(videoId, 1, Integer::sum);
        user.views.remove(videoId);
        user.views.add(videoId);
        return "Success";
    }

    private String rate(Map<String, String> form) throws Failure {
        User user = user(required(form, "UserId"));
        String videoId = find(videos, required(form, "TopicId")).optString("id");
        int rate = number(required(form, "Rate"), "Rate");
        if (rate < 1 || rate > 5) {
            throw new Failure(400, "Rate must be 1 to 5");
        }
        user.ratings.put(videoId, rate);
        return "Success";
    }

    private String watchlist(Map<String, String> query) throws Failure {
        User user = user(required(query, "userid"));
        String videoId = find(videos, required(query, "videoid")).optString("id");
        String mode = required(query, "mode");
        if (mode.equals("add")) {
            user.watchlist.add(videoId);
        } else if (mode.equals("remove")) {
            user.watchlist.remove(videoId);
        } else {
            throw new Failure(400, "mode must be add or remove");
        }
        return "Success";
    }

    private String download(Map<String, String> query) throws Failure {
        User user = user(required(query, "userid"));
        String videoId = find(videos, required(query, "videoid")).optString("id");
        if (Boolean.parseBoolean(required(query, "status"))) {
            user.downloads.add(videoId);
        } else {
            user.downloads.remove(videoId);
        }
        return "Success";
    }

    private JSONArray watchlistOf(User user) throws JSONException {
        JSONArray list = new JSONArray();
        for (String videoId : user.watchlist) {
            list.put(videoJson(videos.get(videoId)));
        }
        return list;
    }

    private double rating(String videoId) {
        int sum = 0;
        int count = 0;
        for (User user : users.values()) {
            Integer rate = user.ratings.get(videoId);
            if (rate != null) {
                sum += rate;
                count++;
            }
        }
        return count == 0 ? 0 : Math.round(sum * 10.0 / count) / 10.0;
    }

    private int courseViews(JSONObject course) throws JSONException {
        int views = 0;
        for (String videoId : videoIds(course)) {
            views += viewCounts.getOrDefault(videoId, 0);
        }
        return views;
    }

    private double courseRating(JSONObject course) throws JSONException {
        double sum = 0;
        int rated = 0;
        for (String videoId : videoIds(course)) {
            double rate = rating(videoId);
            if (rate > 0) {
                sum += rate;
                rated++;
            }
        }
        return rated == 0 ? 0 : sum / rated;
    }

    private List<String> videoIds(JSONObject course) throws JSONException {
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, JSONObject> video : videos.entrySet()) {
            if (courseOf(video.getKey()) == course) {
                ids.add(video.getKey());
            }
        }
        return ids;
    }

    private JSONObject courseOf(String videoId) throws JSONException {
        return parent.get(parent.get(parent.get(videoId).getString("id")).getString("id"));
    }

    private List<String> viewedVideos(User user, JSONObject course) throws JSONException {
        List<String> viewed = new ArrayList<>();
        for (String videoId : user.views) {
            if (courseOf(videoId) == course) {
                viewed.add(videoId);
            }
        }
        return viewed;
    }

    // Tests and exams

    private JSONArray questions(JSONArray questions, String testId) throws JSONException {
        JSONArray exam = new JSONArray();
        for (int i = 0; i < questions.length(); i++) {
            JSONObject q = questions.getJSONObject(i);
            JSONArray options = q.getJSONArray("options");
            exam.put(new JSONObject().put("Questionid", testId + "-" + (i + 1)).put("Question", q.getString("question"))
                    .put("Option1", options.getString(0)).put("Option2", options.getString(1))
                    .put("Option3", options.getString(2)).put("Option4", options.getString(3))
                    .put("Correctanswer", String.valueOf(q.getInt("answer"))));
        }
        return exam;
    }

    /** Marks a submitted test; a course exam becomes the user's achievement for that course. */
    private JSONObject submit(JSONObject body, boolean courseExam) throws Exception {
        User user = user(required(body, "userId"));
        String testId = required(body, courseExam ? "CourseId" : "CompId");
        JSONArray questions = courseExam ? course(testId).getJSONArray("exam") : find(competencies, testId).getJSONArray("questions");
        Map<String, String> answers = new HashMap<>();
        JSONArray answered = body.optJSONArray("AnsweredQuestions");
        if (answered == null) {
            throw new Failure(400, "Missing field: AnsweredQuestions");
        }
        for (JSONObject answer : objects(answered)) {
            answers.put(answer.optString("QuestionId"), answer.optString("Answer"));
        }
        int marks = 0;
        for (int i = 0; i < questions.length(); i++) {
            if (String.valueOf(questions.getJSONObject(i).getInt("answer")).equals(answers.get(testId + "-" + (i + 1)))) {
                marks++;
            }
        }
        int total = questions.length();
        if (courseExam) {
            user.achievements.remove(testId);
            user.achievements.put(testId, new Object[]{marks, total, total == 0 ? 0 : marks * 100 / total, new Date()});
        } else {
            user.testMarks.put(testId, marks + "/" + total);
        }
        return new JSONObject().put("Response", "Success").put("MarksObtained", marks).put("TotalMarks", total);
    }

    // Dashboard and profile

    private JSONObject dashboard(User user) throws JSONException {
        JSONArray courseList = viewedCourses(user, false);
        JSONArray achievementList = achievements(user, false);
        String name = (value(user, "FirstName") + " " + value(user, "LastName")).trim();
        return new JSONObject().put("userName", name).put("profilPic", nullable(user.profile.get("ProfilePicture")))
                .put("numOfCourses", courseList.length()).put("numOfAchievements", achievementList.length())
                .put("appTime", String.format(Locale.US, "%.2f", user.appSeconds / 3600.0))
                .put("profileCompletePercent", profilePercent(user))
                .put("Courses", courseList).put("Achievements", achievementList);
    }

    /** The courses the user has viewed videos of, the latest first, with the share of their videos viewed. */
    private JSONArray viewedCourses(User user, boolean withDescription) throws JSONException {
        List<String> latestFirst = new ArrayList<>(user.views);
        Collections.reverse(latestFirst);
        Map<JSONObject, String> lastVideo = new LinkedHashMap<>();
        for (String videoId : latestFirst) {
            lastVideo.putIfAbsent(courseOf(videoId), videoId);
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<JSONObject, String> entry : lastVideo.entrySet()) {
            JSONObject course = entry.getKey();
            JSONObject comp = parent.get(entry.getValue());
            JSONObject module = parent.get(comp.getString("id"));
            JSONObject item = new JSONObject().put("CourseId", course.getString("id")).put("CourseName", course.getString("name"))
                    .put("CourseImg_Back", course.getString("image"))
                    .put("courseVideoPercent", viewedVideos(user, course).size() * 100 / videoIds(course).size())
                    .put("ModId", module.getString("id")).put("CompId", comp.getString("id"))
                    .put("ModuleImg_Back", module.getString("image"));
            list.put(withDescription ? item.put("description", course.getString("description")) : item);
        }
        return list;
    }

    /** The user's course exams, the latest first. */
    private JSONArray achievements(User user, boolean withDetails) throws JSONException {
        List<Map.Entry<String, Object[]>> latestFirst = new ArrayList<>(user.achievements.entrySet());
        Collections.reverse(latestFirst);
        JSONArray list = new JSONArray();
        for (Map.Entry<String, Object[]> entry : latestFirst) {
            JSONObject course = courses.get(entry.getKey());
            Object[] result = entry.getValue();
            JSONObject item = new JSONObject().put("CourseId", entry.getKey()).put("CourseName", course.getString("name"))
                    .put("CourseImg_Back", course.getString("image")).put("marksObtained", result[0] + "/" + result[1]);
            if (withDetails) {
                item.put("description", String.valueOf(result[2]))
                        .put("examdate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format((Date) result[3]));
            }
            list.put(item);
        }
        return list;
    }

    private String appDuration(Map<String, String> query) throws Failure {
        User user = user(required(query, "userid"));
        String[] hms = required(query, "duration").split(":");
        if (hms.length != 3) {
            throw new Failure(400, "duration must be HH:mm:ss");
        }
        user.appSeconds += number(hms[0], "duration") * 3600L + number(hms[1], "duration") * 60L + number(hms[2], "duration");
        return "Success";
    }

    private JSONObject userDetails(User user) throws JSONException {
        JSONObject details = new JSONObject().put("Userid", user.id);
        for (String field : PROFILE_FIELDS) {
            details.put(field, nullable(user.profile.get(field)));
        }
        return details;
    }

    private String updateUser(Map<String, String> form) throws Failure {
        User user = user(required(form, "Userid"));
        for (String field : PROFILE_FIELDS) {
            if (form.containsKey(field)) {
                String value = form.get(field).trim();
                user.profile.put(field, value.isEmpty() || value.equals("null") ? null : value);
            }
        }
        return "Success";
    }

    private int profilePercent(User user) {
        int filled = 0;
        for (String field : PROFILE_FIELDS) {
            if (user.profile.get(field) != null) {
                filled++;
            }
        }
        return filled * 100 / PROFILE_FIELDS.length;
    }

    private static String value(User user, String field) {
        String value = user.profile.get(field);
        return value == null ? "" : value;
    }

    // Files

    private Path file(String relative) throws Exception {
        String[] parts = relative.split("/");
        if (parts.length == 3 && parts[1].equals("PDF") && parts[2].endsWith(".pdf")) {
            String pdf = find(competencies, parts[2].substring(0, parts[2].length() - 4)).getString("pdf");
            if (pdf.isEmpty()) {
                throw new Failure(404, "No PDF for " + parts[2]);
            }
            relative = "AppContent/PDF/" + pdf;
        }
        for (Path root : new Path[]{uploadDir, dataDir}) {
            Path file = root.resolve(relative).normalize();
            if (file.startsWith(root) && Files.isRegularFile(file)) {
                return file;
            }
        }
        throw new Failure(404, "No such file: " + relative);
    }

    private static String contentType(String name) {
        if (name.endsWith(".png")) {
            return "image/png";
        } else if (name.endsWith(".jpg")) {
            return "image/jpeg";
        } else if (name.endsWith(".pdf")) {
            return "application/pdf";
        }
        return "application/octet-stream";
    }

    // Helpers

    private User user(String id) throws Failure {
        User user = users.get(id);
        if (user == null) {
            throw new Failure(404, "No user " + id);
        }
        return user;
    }

    private JSONObject course(String id) throws Failure {
        return find(courses, id);
    }

    private static JSONObject find(Map<String, JSONObject> map, String id) throws Failure {
        JSONObject found = map.get(id);
        if (found == null) {
            throw new Failure(404, "Unknown id " + id);
        }
        return found;
    }

    private static String required(Map<String, String> form, String key) throws Failure {
        return required(form, key, false);
    }

    private static String required(Map<String, String> form, String key, boolean blankAllowed) throws Failure {
        String value = form.get(key);
        if (value == null || (!blankAllowed && value.trim().isEmpty())) {
            throw new Failure(400, "Missing field: " + key);
        }
        return value.trim();
    }

    private static String required(JSONObject body, String key) throws Failure {
        String value = body.optString(key);
        if (value.isEmpty()) {
            throw new Failure(400, "Missing field: " + key);
        }
        return value;
    }

    private static JSONObject json(byte[] body) throws Failure {
        try {
            return new JSONObject(new String(body, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new Failure(400, "The body is not a JSON object: " + e.getMessage());
        }
    }

    private static int number(String value, String field) throws Failure {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new Failure(400, field + " is not a number: " + value);
        }
    }

    private static Object nullable(String value) {
        return value == null ? JSONObject.NULL : value;
    }

    private static List<JSONObject> objects(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    /** Form fields or query parameters; a field sent without a value reads as empty. */
    private static Map<String, String> form(String encoded) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return map;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }
}
