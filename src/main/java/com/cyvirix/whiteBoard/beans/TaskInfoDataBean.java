/*
 * Serializable carrier that TransferModule puts into the "TESK_INFO" bundle extra to pass the
 * openBoard and OpenWhiteBoard parameters to the board screens. It must stay Serializable for
 * Bundle.putSerializable, and the elements placed in objectArrayList must also be serializable for
 * the bundle to write them. Fields left unset stay null, or 0 for model_type.
 */
package com.cyvirix.whiteBoard.beans;

import com.facebook.react.bridge.ReadableArray;

import java.io.Serializable;
import java.util.ArrayList;

public class TaskInfoDataBean implements Serializable {
    private  String titleName;
    private  String urlPath;      //ws连接路径
    private  String access_token;      //token
    private  String homework_id;      //作业ID
    private  String student_homework_id;
    private  String questions_id;
    /**
     * openBoard type 3 fills this from the "fastUrl" key. setPageSubmission in TransferModule
     * fills it from "urlPath".
     */
    private  String fastUrl;
    /**
     * Set to 0 by openBoard type 2 and to 1 by OpenWhiteBoard.
     */
    private  int model_type;//作业模式-记录
    private  String exam_type;//模式
    private  String imageUrl;
    private  String page;


    public String getExam_type() {
        return exam_type;
    }

    public void setExam_type(String exam_type) {
        this.exam_type = exam_type;
    }

    public String getQuestions_id() {
        return questions_id;
    }

    public void setQuestions_id(String questions_id) {
        this.questions_id = questions_id;
    }

    public String getStudent_homework_id() {
        return student_homework_id;
    }

    public void setStudent_homework_id(String student_homework_id) {
        this.student_homework_id = student_homework_id;
    }

    public String getFastUrl() {
        return fastUrl;
    }

    public void setFastUrl(String fastUrl) {
        this.fastUrl = fastUrl;
    }
    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }


    public int getModel_type() {
        return model_type;
    }

    public void setModel_type(int model_type) {
        this.model_type = model_type;
    }

    public String getHomework_id() {
        return homework_id;
    }

    public void setHomework_id(String homework_id) {
        this.homework_id = homework_id;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public ArrayList<Object> getObjectArrayList() {
        return objectArrayList;
    }

    public void setObjectArrayList(ArrayList<Object> objectArrayList) {
        this.objectArrayList = objectArrayList;
    }

    /**
     * Stays null unless toArr receives a non-null array or the setter is called.
     */
    private  ArrayList<Object> objectArrayList;  //收集数据

    public String getTitleName() {
        return titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    /**
     * Replaces the list with params.toArrayList(). A null params leaves any existing list
     * unchanged instead of clearing it.
     */
    public void toArr(ReadableArray params){//ReadableArray 转ArrayList<Object>  集合
        if(params != null){
            ArrayList<Object> list = params.toArrayList();
            setObjectArrayList(list);//给集合赋值
        }
    }

    public String getUrlPath() {
        return urlPath;
    }

    public void setUrlPath(String urlPath) {
        this.urlPath = urlPath;
    }
}
