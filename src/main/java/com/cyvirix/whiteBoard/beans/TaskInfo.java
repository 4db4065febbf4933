/*
 * Immutable record of one task: the constructor sets all five fields, and the class has only
 * getters.
 */
package com.cyvirix.whiteBoard.beans;

    public class TaskInfo {
        private int taskIndex;
        private int taskId;
        private int taskState; //已完成未完成
        private int testType;// 0非错题,1错题
        private String student_answer;

        /**
         * The first four arguments are all ints, so swapping, for example, taskId and taskIndex
         * still compiles and stores the wrong values.
         */
        public TaskInfo(int taskIndex, int taskId, int taskState,int testType,String student_answer) {
            this.taskIndex = taskIndex;
            this.taskId = taskId;
            this.taskState = taskState;
            this.testType = testType;
            this.student_answer = student_answer;
        }

        public int getTaskIndex() {
            return taskIndex;
        }

        public int getTaskId() {
            return taskId;
        }

        public int getTaskState() {
            return taskState;
        }

        public int getTestType() {
            return testType;
        }

        public String getStudent_answer() {
            return student_answer;
        }
    }
