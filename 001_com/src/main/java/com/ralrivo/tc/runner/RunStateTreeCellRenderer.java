/*
 * Picks a tree icon for each node from its kind and run state, so a tree of sets, cases and
 * components shows progress as icons change. Twelve icons are loaded once in the constructor. Each
 * paint call then maps the node's kind and state to one of them. Nodes that are not AbstractCase,
 * or whose kind or state matches no branch, keep the default icon.
 */
package com.ralrivo.tc.runner;

import com.ralrivo.tc.testcase.AbstractCase;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Tree renderer that swaps in run-state icons. Like its parent class, it returns itself as one
 * label that is reused for every cell.
 */
public class RunStateTreeCellRenderer extends DefaultTreeCellRenderer   	
{  
	private Icon setSuccessIcon     = null;  
	private Icon setFailedIcon      = null;  
	private Icon setRunningIcon     = null;  
	private Icon setReadyIcon       = null;  
    
	private Icon caseSuccessIcon     = null;  
	private Icon caseFailedIcon      = null;  
	private Icon caseRunningIcon     = null;  
	private Icon caseReadyIcon       = null;  
	
	private Icon comSuccessIcon     = null;  
	private Icon comFailedIcon      = null;  
	private Icon comRunningIcon     = null;  
	private Icon comReadyIcon       = null;  
     
	/**
	 * Loads all twelve icons at construction, so each paint call only reads fields. Each state
	 * needs its own file in the images folder.
	 */
	public RunStateTreeCellRenderer()  
	{    
		setSuccessIcon    = createImageIcon("set_success.gif");
		setFailedIcon     = createImageIcon("set_failed.gif");  
		setRunningIcon    = createImageIcon("set_running.gif");  
		setReadyIcon       = createImageIcon("set_ready.gif");  
		
		caseSuccessIcon    = createImageIcon("case_success.gif");
		caseFailedIcon     = createImageIcon("case_failed.gif");  
		caseRunningIcon    = createImageIcon("case_running.gif");  
		caseReadyIcon       = createImageIcon("case_ready.gif");  
		
		comSuccessIcon    = createImageIcon("testcomponent_success.gif");  
		comFailedIcon     = createImageIcon("testcomponent_failed.gif");  
		comRunningIcon    = createImageIcon("testcomponent_running.gif");  
		comReadyIcon    = createImageIcon("testcomponent_ready.gif");  
	}  
    
	/**
	 * Picks the icon before the superclass call and applies it after. For example, a component
	 * node (type 2) with state 4 gets comFailedIcon and is painted as an expanded leaf.
	 */
	@Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, 
    		boolean sel,boolean expanded,boolean leaf,int row,boolean hasFocus)  
    { 
		 Icon currentIcon = null;  
		 
		 // type: 0 case, 1 set, 2 component; state: 0/5 ready, 1 running, 2 success, 3/4 failed
		 if(value instanceof AbstractCase) {
			 AbstractCase ac = (AbstractCase) value;
			 switch(ac.getType()){
			 	case 0:
			 		switch (ac.getState()) {
			 			 case 3: 
			 		     case 4: 
			 		    	 currentIcon=caseFailedIcon;break; 
				 		 case 2:
				 			 currentIcon=caseSuccessIcon; break;
				 		 case 0: 
				 		 case 5: 
				 			 currentIcon =caseReadyIcon;break; 
				 		 case 1: 
				 			 currentIcon =caseRunningIcon;break; 
				 		  
				 		} 
			 		// Forcing non-leaf here lets the default icon, used when no state matches,
			 		// look like a folder.
			 		leaf = false;
			 		break;
			 	case 1:
			 		switch (ac.getState()) {
				 		 case 3: 
				 		 case 4: 
				 			 currentIcon=setFailedIcon;break; 
				 		 case 2: 
				 			 currentIcon=setSuccessIcon; break; 
				 		 case 5: 
				 		 case 0: 
				 			 currentIcon =setReadyIcon;break;  
				 		 case 1: 
				 			 currentIcon =setRunningIcon;break;  
				 		}
			 		leaf = false;
			 		break;
			 	case 2:
			 		switch (ac.getState()) {
				 		 case 3: 
				 		 case 4: 
				 			currentIcon=comFailedIcon;break; 
					     case 2: 
						     currentIcon=comSuccessIcon; break; 
					     case 5: 
					     case 0: 
							currentIcon =comReadyIcon;break;  
						 case 1: 
							currentIcon =comRunningIcon;break;  
				 		}
			 		// Components are always drawn as leaves, whatever the tree model reports.
			 		leaf = true;
			 		expanded = true;
			 		break;
			 }
		 }
		 // The superclass sets its own default icon, so the custom icon must be applied after this
		 // call or it would be overwritten.
		 super.getTreeCellRendererComponent(tree, value, sel,  
		 		expanded, leaf, row, hasFocus);  
		 if(currentIcon != null) {  setIcon(currentIcon); }
		 return this;  
    }  
     
     /**
      * Resolves the name against the classpath folder /resource/images/, so "set_ready.gif"
      * becomes /resource/images/set_ready.gif.
      */
     public ImageIcon createImageIcon(String filename)  
     {  
    	 String path = "/resource/images/" + filename;  
    	 return new ImageIcon(getClass().getResource(path));  
     }  
}
