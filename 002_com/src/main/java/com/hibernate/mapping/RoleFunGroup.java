package com.hibernate.mapping;

import java.io.Serializable;

public class RoleFunGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	public RoleFunGroup() {
	}

}
