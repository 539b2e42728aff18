/*
 * Serializable bean holding an Integer key and a Byte value, filled through its constructors or
 * setters.
 */
package org.rennotra.hibernate.mapping;

import java.io.Serializable;

/**
 * Persistensed entity.
 */
public class Persistensed implements Serializable {


    // Fields    

     private Integer psersistenseid;
     private Byte ifpsersistensed;


    // Constructors

    /** default constructor */
    public Persistensed() {
    }
    
    /** minimal constructor */
    public Persistensed(Integer psersistenseid) {
        // Leaves ifpsersistensed null; only the full constructor or the setter gives it a value.
        this.psersistenseid = psersistenseid;
    }
    
    /** full constructor */
    public Persistensed(Integer psersistenseid, Byte ifpsersistensed) {
        this.psersistenseid = psersistenseid;
        this.ifpsersistensed = ifpsersistensed;
    }

   
    // Property accessors

    public Integer getPsersistenseid() {
        return this.psersistenseid;
    }
    
    public void setPsersistenseid(Integer psersistenseid) {
        this.psersistenseid = psersistenseid;
    }

    public Byte getIfpsersistensed() {
        return this.ifpsersistensed;
    }
    
    public void setIfpsersistensed(Byte ifpsersistensed) {
        this.ifpsersistensed = ifpsersistensed;
    }
}
