/*
 * Data holder for a server response with a code, a message and a Data payload, holding only
 * getters and setters. Data describes one question: a nested topic with its stem, image and list
 * of Option choices, plus ids, the exam type, counts and a number, mostly as strings. All nested
 * classes are non-static inner classes of ResponseBean.
 */
package com.cyvirix.whiteBoard.beans;

import java.util.List;

public class ResponseBean {

    private int code;
    private String message;
    private Data data;


    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public Data getData() {
        return data;
    }

    /**
     * The class name is lowercase. The Data field declared as topic topic compiles because Java
     * keeps type names and field names in separate namespaces.
     */
    public class topic {

        private String stem;
        private List<Option> option;
        private String homework_image;

        public String getHomework_image() {
            return homework_image;
        }

        public void setHomework_image(String homework_image) {
            this.homework_image = homework_image;
        }

        public void setStem(String stem) {
            this.stem = stem;
        }

        public String getStem() {
            return stem;
        }

        public void setOption(List<Option> option) {
            this.option = option;
        }

        public List<Option> getOption() {
            return option;
        }

    }
    /**
     * One answer choice: its text in context and an integer in options.
     */
    public class Option {

        private String context;
        private int options;

        public void setContext(String context) {
            this.context = context;
        }

        public String getContext() {
            return context;
        }

        public void setOptions(int options) {
            this.options = options;
        }

        public int getOptions() {
            return options;
        }

    }


    public class Data {

        private topic topic;
        /**
         * An int here, while TaskInfoDataBean stores student_homework_id as a String, so moving it
         * between the two needs a conversion.
         */
        private int student_homework_id;
        /**
         * Both Data and topic carry their own homework_image, each with its own getter.
         */
        private String homework_image;
        private String questions_id;
        /**
         * Data's options is a single String, while topic's option is a list of Option objects.
         */
        private String options;
        private String exam_type;
        private String counts;
        private String number;
        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }


        public topic getTopic() {
            return topic;
        }

        public void setTopic(topic topic) {
            this.topic = topic;
        }

        public String getQuestions_id() {
            return questions_id;
        }

        public void setQuestions_id(String questions_id) {
            this.questions_id = questions_id;
        }

        public String getOptions() {
            return options;
        }

        public void setOptions(String options) {
            this.options = options;
        }

        public String getExam_type() {
            return exam_type;
        }

        public void setExam_type(String exam_type) {
            this.exam_type = exam_type;
        }

        public String getCounts() {
            return counts;
        }
        public void setCounts(String counts) {
            this.counts = counts;
        }
        public void setStudent_homework_id(int student_homework_id) {
            this.student_homework_id = student_homework_id;
        }

        public int getStudent_homework_id() {
            return student_homework_id;
        }

        public void setHomework_image(String homework_image) {
            this.homework_image = homework_image;
        }
        public String getHomework_image() {
            return homework_image;
        }
    }
}
