/*
 * Lazily creates one shared factory and, through it, one shared Project query helper; each is
 * built on first request and then reused.
 */
package com.norvono.webteller.appbean;

public class AppBeanFactory {

    private static AppBeanFactory instance = null;

    private Project project = null;

    public static AppBeanFactory getInstance() {
        if(instance == null) {
            instance = new AppBeanFactory();
        }
        return instance;
    }

    public Project getProject() {
        if(project == null) {
            project = new Project();
        }
        return project;
    }

}
