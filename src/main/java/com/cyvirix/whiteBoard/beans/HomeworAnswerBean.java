/*
 * Data holder for a server response with a code, a message and a Data payload, with no logic
 * beyond getters and setters. Data holds the correct count, the task count, the average correct
 * count and a list of TaskList groups. Each TaskList holds a type id and name and a list of
 * TaskNumList entries, and each TaskNumList holds a list of TaskInfo items. All the nested classes
 * are non-static inner classes, so each instance belongs to an enclosing HomeworAnswerBean.
 */
package com.cyvirix.whiteBoard.beans;

import java.util.List;

public class HomeworAnswerBean {

    private int code;
    private String message;
    /**
     * The payload. It is null until set, so callers reading getData().getTaskList() must check it
     * first.
     */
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
     * One group of tasks, identified by both an integer id and a type name.
     */
    public class TaskList {

        private int taskTypeId;
        private String taskType;
        private List<TaskNumList> taskNumList;


        public void setTaskTypeId(int taskTypeId) {
            this.taskTypeId = taskTypeId;
        }

        public int getTaskTypeId() {
            return taskTypeId;
        }

        public void setTaskType(String taskType) {
            this.taskType = taskType;
        }

        public String getTaskType() {
            return taskType;
        }

        public void setTaskNumList(List<TaskNumList> taskNumList) {
            this.taskNumList = taskNumList;
        }

        public List<TaskNumList> getTaskNumList() {
            return taskNumList;
        }
    }

    public class TaskNumList {

        /**
         * Only a list of task items. An entry has no fields of its own.
         */
        private List<TaskInfo> taskInfo;


        public void setTaskInfo(List<TaskInfo> taskInfo) {
            this.taskInfo = taskInfo;
        }

        public List<TaskInfo> getTaskInfo() {
            return taskInfo;
        }

    }

    /**
     * Within this file the simple name TaskInfo refers to this nested class, which shadows the
     * top-level TaskInfo in the same package. This one has setters and a no-argument constructor,
     * while the top-level one has neither.
     */
    public class TaskInfo {
        private int taskIndex;
        private int taskId;
        private int taskState;
        private int testType;
        private String student_answer;


        public void setTaskIndex(int taskIndex) {
            this.taskIndex = taskIndex;
        }

        public int getTaskIndex() {
            return taskIndex;
        }

        public void setTaskId(int taskId) {
            this.taskId = taskId;
        }

        public int getTaskId() {
            return taskId;
        }

        public void setTaskState(int taskState) {
            this.taskState = taskState;
        }

        public int getTaskState() {
            return taskState;
        }

        public void setTestType(int testType) {
            this.testType = testType;
        }

        public int getTestType() {
            return testType;
        }

        public void setStudent_answer(String student_answer) {
            this.student_answer = student_answer;
        }

        public String getStudent_answer() {
            return student_answer;
        }
    }

    /**
     * correctNum and avgCorrectNum are doubles, while taskCount is an int.
     */
    public class Data {

        private double correctNum;
        private int taskCount;
        private double avgCorrectNum;
        private List<TaskList> taskList;



        public void setCorrectNum(double correctNum) {
            this.correctNum = correctNum;
        }

        public double getCorrectNum() {
            return correctNum;
        }

        public void setTaskCount(int taskCount) {
            this.taskCount = taskCount;
        }

        public int getTaskCount() {
            return taskCount;
        }

        public void setAvgCorrectNum(double avgCorrectNum) {
            this.avgCorrectNum = avgCorrectNum;
        }

        public double getAvgCorrectNum() {
            return avgCorrectNum;
        }

        public void setTaskList(List<TaskList> taskList) {
            this.taskList = taskList;
        }

        public List<TaskList> getTaskList() {
            return taskList;
        }

    }
}
