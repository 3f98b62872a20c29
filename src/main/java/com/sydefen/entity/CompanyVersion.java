package com.sydefen.entity;

/**
 * Push SDK versions by company.
 */
public enum CompanyVersion {
	LANGTAO_PUSH_V2
}
