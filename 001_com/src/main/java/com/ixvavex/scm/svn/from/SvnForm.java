/*
 * Struts ActionForm carrying one Svn, created with the form so getSvn returns a non-null object
 * unless setSvn assigns null.
 */
package com.ixvavex.scm.svn.from;

import com.ixvavex.scm.svn.entity.Svn;

import org.apache.struts.action.ActionForm;

/**
 * svn component login management
 *
 * @name SvnForm
 */
public class SvnForm extends ActionForm {

    public Svn svn = new Svn();

    public Svn getSvn() {
        return svn;
    }

    public void setSvn(Svn svn) {
        this.svn = svn;
    }
}
