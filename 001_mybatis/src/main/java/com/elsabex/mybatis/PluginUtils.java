/*
 * Helpers shared by generator plugins. Two methods wrap an Interface or a TopLevelClass in a
 * GeneratedJavaFile and append it to the caller's list only when no file of that name exists in
 * the target package directory, which leaves existing files as they are. If the directory cannot
 * be resolved, the file is appended anyway. The remaining methods build FullyQualifiedJavaType
 * values for common library types and for the table's record type, and lowercase a name's first
 * letter.
 */
package com.elsabex.mybatis;

import java.io.File;
import java.util.List;

import org.mybatis.generator.api.GeneratedJavaFile;
import org.mybatis.generator.api.IntrospectedTable;
import org.mybatis.generator.api.JavaFormatter;
import org.mybatis.generator.api.ShellCallback;
import org.mybatis.generator.api.dom.java.FullyQualifiedJavaType;
import org.mybatis.generator.api.dom.java.Interface;
import org.mybatis.generator.api.dom.java.TopLevelClass;
import org.mybatis.generator.config.Context;
import org.mybatis.generator.exception.ShellException;

public class PluginUtils {
	
	/**
	 * Takes the formatter from the context so the added file is rendered like the generator's own
	 * output. Appends to and returns the list it was given.
	 */
	public static List<GeneratedJavaFile> addInterfaceJavafile(Context context , List<GeneratedJavaFile> files
			, String targetProject ,String targetPackage , Interface fileInterface , ShellCallback shellCallback){
		
		JavaFormatter javaFormatter = context.getJavaFormatter();
		GeneratedJavaFile javaFile = new GeneratedJavaFile(fileInterface , targetProject , javaFormatter);
		try {
            // Resolves the package to its folder under targetProject, for example "com.x.dao" to
            // com/x/dao. The existence check needs this folder.
            File targetDir = shellCallback.getDirectory(targetProject ,
            		targetPackage);
            // 目标文件路径
            File targetFile = new File(targetDir, javaFile.getFileName());
            // 文件不存在时才生成
            if (!targetFile.exists()) {
                files.add(javaFile);
            }
        } catch (ShellException e) {
            // The folder cannot be had, so no file can be there either: the generator gets the file
            // and, failing on the same folder, names the failure in its warnings.
            files.add(javaFile);
        }
		return files;
	}
	
	/**
	 * Performs the same existence check as addInterfaceJavafile, but for a top-level class.
	 */
	public static List<GeneratedJavaFile> addClassJavafile(Context context , List<GeneratedJavaFile> files
			, String targetProject ,String targetPackage , TopLevelClass topLevelClass , ShellCallback shellCallback){
		
		JavaFormatter javaFormatter = context.getJavaFormatter();
		GeneratedJavaFile javaFile = new GeneratedJavaFile(topLevelClass , targetProject , javaFormatter);
		try {
            File targetDir = shellCallback.getDirectory(targetProject ,
            		targetPackage);
            // 目标文件路径
            File targetFile = new File(targetDir, javaFile.getFileName());
            // 文件不存在时才生成
            if (!targetFile.exists()) {
                files.add(javaFile);
            }
        } catch (ShellException e) {
            // The folder cannot be had, so no file can be there either: the generator gets the file
            // and, failing on the same folder, names the failure in its warnings.
            files.add(javaFile);
        }
		return files;
	}
	
	// 首字母转为小写
	public static String uncapitalize(String name) {
        // Only ASCII A to Z are changed: adding 32 maps 'U' (85) to 'u' (117). Other first
        // characters pass through unchanged. An empty name has no cs[0] and throws
        // ArrayIndexOutOfBoundsException; a null name throws NullPointerException.
        char[] cs = name.toCharArray();
        if(cs[0] >= 'A' && cs[0] <= 'Z'){
            cs[0]+=32;
        }
        return String.valueOf(cs);
    }
	
	/**
	 * Each call returns a new instance, so a caller that adds type arguments does not affect other
	 * callers.
	 */
	public static FullyQualifiedJavaType getIntegerType(){
		return new FullyQualifiedJavaType("java.lang.Integer");
	}
	
	public static FullyQualifiedJavaType getBooleanType(){
		return new FullyQualifiedJavaType("java.lang.Boolean");
	}
	
	public static FullyQualifiedJavaType getAutowiredType(){
		return new FullyQualifiedJavaType("org.springframework.beans.factory.annotation.Autowired");
	}
	
	public static FullyQualifiedJavaType getModelMapType(){
		return new FullyQualifiedJavaType("org.springframework.ui.ModelMap");
	}
	
	public static FullyQualifiedJavaType getPageBeanType(){
		return new FullyQualifiedJavaType("com.maiyue.base.bean.PageBean");
	}
	
	public static FullyQualifiedJavaType getHttpRequestType(){
		return new FullyQualifiedJavaType("javax.servlet.http.HttpServletRequest");
	}
	
	public static FullyQualifiedJavaType getHttpResponseType(){
		return new FullyQualifiedJavaType("javax.servlet.http.HttpServletResponse");
	}
	
	/**
	 * Builds the same record type that MapperPlugin creates inline for imports and type arguments.
	 */
	public static FullyQualifiedJavaType getModelType(IntrospectedTable introspectedTable){
		return new FullyQualifiedJavaType(introspectedTable.getBaseRecordType());
	}

}
