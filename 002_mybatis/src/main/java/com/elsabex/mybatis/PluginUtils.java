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

/**
 * 插件的公用函数
 *
 */
public class PluginUtils {

    /**
     * 生成接口文件
     *
     * @param context         插件的上下文,主要用来获取javaFormatter
     * @param files           表示生成的集合
     * @param targetProject   工程名称
     * @param targetPackage   生成的包名
     * @param fileInterface   文件对象
     * @param shellCallback   用来判断之前是否已经存在该文件,若存在,就不再生成了
     * @return 生成的集合
     */
    public static List<GeneratedJavaFile> addInterfaceJavafile(Context context,
            List<GeneratedJavaFile> files,
            String targetProject,
            String targetPackage,
            Interface fileInterface,
            ShellCallback shellCallback) {
        // Wraps the interface as a generated file and adds it to files only when no file of that
        // name exists yet in the package directory.
        JavaFormatter javaFormatter = context.getJavaFormatter();
        GeneratedJavaFile javaFile = new GeneratedJavaFile(fileInterface, targetProject, javaFormatter);
        try {
            File targetDir = shellCallback.getDirectory(targetProject, targetPackage);
            File targetFile = new File(targetDir, javaFile.getFileName());
            // Existing files are kept, so any hand edits survive regeneration; a stale file must
            // be deleted to get a new one.
            if(!targetFile.exists()){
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
     * 生成类文件
     *
     * @param context         插件的上下文,主要用来获取javaFormatter
     * @param files           表示生成的集合
     * @param targetProject   工程名称
     * @param targetPackage   生成的包名
     * @param topLevelClass   文件对象
     * @param shellCallback   用来判断之前是否已经存在该文件,若存在,就不再生成了
     * @return 生成的集合
     */
    public static List<GeneratedJavaFile> addClassJavafile(Context context,
            List<GeneratedJavaFile> files,
            String targetProject,
            String targetPackage,
            TopLevelClass topLevelClass,
            ShellCallback shellCallback) {
        // Same existence check as addInterfaceJavafile, but for a top-level class.
        JavaFormatter javaFormatter = context.getJavaFormatter();
        GeneratedJavaFile javaFile = new GeneratedJavaFile(topLevelClass, targetProject, javaFormatter);
        try {
            File targetDir = shellCallback.getDirectory(targetProject, targetPackage);
            File targetFile = new File(targetDir, javaFile.getFileName());
            if(!targetFile.exists()){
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
     * 把输入的字符串的首字母改成小写
     *
     * @param name 输入的字符串
     * @return 首字母小写后的字符串
     */
    public static String uncapitalize(String name) {
        // Throws on an empty string because cs[0] does not exist, and on null. Only ASCII A–Z is
        // lowered, so "User" becomes "user" while "éa" is left unchanged.
        char[] cs = name.toCharArray();
        if (cs[0] >= 'A' && cs[0] <= 'Z') {
            // ASCII lowercase letters sit 32 above their uppercase forms, so 'U' (85) becomes 'u'
            // (117).
            cs[0] += 32;
        }
        return String.valueOf(cs);
    }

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
        return new FullyQualifiedJavaType("com.github.pagehelper.PageInfo");
    }

    public static FullyQualifiedJavaType getHttpRequestType(){
        return new FullyQualifiedJavaType("javax.servlet.http.HttpServletRequest");
    }

    public static FullyQualifiedJavaType getHttpResponseType(){
        return new FullyQualifiedJavaType("javax.servlet.http.HttpServletResponse");
    }

    /**
     * Gives the same model type MapperPlugin builds inline from getBaseRecordType.
     */
    public static FullyQualifiedJavaType getModelType(IntrospectedTable introspectedTable){
        return new FullyQualifiedJavaType(introspectedTable.getBaseRecordType());
    }

}
