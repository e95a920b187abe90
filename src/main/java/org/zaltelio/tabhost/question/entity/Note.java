/*
 * Plain public-field holder for one note's author, text, time and ids.
 */
package org.zaltelio.tabhost.question.entity;

public class Note {
    public String userName;
    public String headPic;
    public String content;
    public String addtime;
    public int noteId;
    public int examId;
}
