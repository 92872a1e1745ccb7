/*
 * Serializable knowledge label paired with a degree. The no-argument constructor leaves degree at
 * -1 and knowledge null.
 */
package com.pridevio.common;

import java.io.Serializable;

public class KnowledgeDegree implements Serializable{
	public String knowledge;
	public int degree=-1;
	
	public KnowledgeDegree(){
		
	}
	
	public KnowledgeDegree(String knowledge,int degree){
		this.knowledge=knowledge;
		this.degree=degree;
	}
}
