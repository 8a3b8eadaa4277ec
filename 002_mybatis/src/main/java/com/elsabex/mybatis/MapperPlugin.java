/*
 * A MyBatis Generator plugin that, for each of a table's generated Java files whose short type
 * name ends in "Mapper", builds a public interface of the same short name in a configured package.
 * It passes that interface to PluginUtils.addInterfaceJavafile, which adds it to the extra-file
 * list only when no file by that name already exists in the target directory. The fields that
 * validate reads from the plugin properties must be set before contextGenerateAdditionalJavaFiles
 * runs, because createMapper reads them.
 */
package com.elsabex.mybatis;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.mybatis.generator.api.GeneratedJavaFile;
import org.mybatis.generator.api.IntrospectedTable;
import org.mybatis.generator.api.PluginAdapter;
import org.mybatis.generator.api.ShellCallback;
import org.mybatis.generator.api.dom.java.CompilationUnit;
import org.mybatis.generator.api.dom.java.FullyQualifiedJavaType;
import org.mybatis.generator.api.dom.java.Interface;
import org.mybatis.generator.api.dom.java.JavaVisibility;
import org.mybatis.generator.api.dom.java.Method;
import org.mybatis.generator.api.dom.java.Parameter;
import org.mybatis.generator.internal.DefaultShellCallback;

/**
 * Dao 生成插件
 *
 */
public class MapperPlugin extends PluginAdapter {

    /**
     * Second type argument of the super-interface, used when the serializeSuperClass property is
     * missing or blank.
     */
    private static final String DEFAULT_SERIALIZE_SUPER_CLASS = "String";

    private String daoTargetProject;

    private String daoTargetPackage;

    private String daoSuperClass;

    private String serializeSuperClass;

    /**
     * Created with overwrite off; it is used only to resolve the target directory for the
     * existence check.
     */
    private ShellCallback shellCallback;

    /**
     * Formats the creation date stamped into each interface's Javadoc as year/month/day separated
     * by slashes.
     */
    private SimpleDateFormat sdf;

    public MapperPlugin() {
        shellCallback = new DefaultShellCallback(false);
        sdf = new SimpleDateFormat("yyyy/MM/dd");
    }

    @Override
    public boolean validate(List<String> warnings) {
        this.daoTargetProject = properties.getProperty("daoTargetProject");
        // With one argument, this is true only when the value is non-null, non-empty and not
        // whitespace-only.
        boolean daoTargetProjectValid = StringUtils.isNoneBlank(daoTargetProject);
        this.daoTargetPackage = properties.getProperty("daoTargetPackage");
        boolean daoTargetPackageValid = StringUtils.isNoneBlank(daoTargetPackage);
        this.daoSuperClass = properties.getProperty("daoSuperClass");
        this.serializeSuperClass = properties.getProperty("serializeSuperClass");
        if (!StringUtils.isNotBlank(serializeSuperClass)) {
            serializeSuperClass = DEFAULT_SERIALIZE_SUPER_CLASS;
        }
        // Only the target project and package are required, and daoSuperClass may be absent.
        if (daoTargetProjectValid && daoTargetPackageValid) {
            return true;
        }
        return false;
    }

    @Override
    public List<GeneratedJavaFile> contextGenerateAdditionalJavaFiles(
            IntrospectedTable introspectedTable) {
        List<GeneratedJavaFile> mapperJavaFiles = new ArrayList<GeneratedJavaFile>();
        // Every generated file is passed on, and createMapper itself skips those whose name lacks
        // the "Mapper" suffix, such as model classes.
        for (GeneratedJavaFile javaFile : introspectedTable.getGeneratedJavaFiles()) {
            createMapper(mapperJavaFiles, javaFile, introspectedTable);
        }
        return mapperJavaFiles;
    }

    private List<GeneratedJavaFile> createMapper(List<GeneratedJavaFile> files,
            GeneratedJavaFile javaFile,
            IntrospectedTable introspectedTable) {
        CompilationUnit unit = javaFile.getCompilationUnit();
        FullyQualifiedJavaType unitType = unit.getType();
        // The suffix test on this short name decides whether an interface is produced at all.
        String shortName = unitType.getShortName();
        // 处理Mapper内容生成
        if (shortName.endsWith("Mapper")) {
            // The package comes from daoTargetPackage rather than the source file's package, so
            // "UserMapper" with package "com.x.dao" becomes "com.x.dao.UserMapper".
            Interface mapperInterface = new Interface(
                    daoTargetPackage + "." + shortName);
            mapperInterface.setVisibility(JavaVisibility.PUBLIC);
            mapperInterface.addJavaDocLine("/**");
            mapperInterface.addJavaDocLine(" * " + shortName);
            mapperInterface.addJavaDocLine(" * " + sdf.format(new Date()));
            mapperInterface.addJavaDocLine(" */");

            FullyQualifiedJavaType modelType = new FullyQualifiedJavaType(
                    introspectedTable.getBaseRecordType());
            mapperInterface.addImportedType(modelType);
            // With daoSuperClass "com.x.BaseDao" and the default key type, the interface extends
            // BaseDao<Record, String>, where Record is the table's base record type.
            if (StringUtils.isNoneBlank(daoSuperClass)) {
                FullyQualifiedJavaType daoSuperType = new FullyQualifiedJavaType(daoSuperClass);
                FullyQualifiedJavaType serializeSupType = new FullyQualifiedJavaType(serializeSuperClass);
                daoSuperType.addTypeArgument(modelType);
                daoSuperType.addTypeArgument(serializeSupType);
                mapperInterface.addImportedType(daoSuperType);
                mapperInterface.addSuperInterface(daoSuperType);
            }
            // ExampleMethod
            if (introspectedTable.getTableConfiguration().isSelectByExampleStatementEnabled()) {
                Method method = createExampleMethod(introspectedTable);
                FullyQualifiedJavaType exampleType = new
                        FullyQualifiedJavaType(introspectedTable.getExampleType());
                // List must be imported because the added method returns a List of records.
                mapperInterface.addImportedType(FullyQualifiedJavaType.getNewListInstance());
                mapperInterface.addImportedType(exampleType);
                mapperInterface.addMethod(method);
            }
            // The returned list is not needed here because the helper adds the file to files in
            // place.
            PluginUtils.addInterfaceJavafile(context, files, daoTargetProject, daoTargetPackage, mapperInterface,shellCallback);
        }
        return files;
    }

    private Method createExampleMethod(IntrospectedTable introspectedTable) {
        Method method = new Method();
        method.getJavaDocLines();
        method.addJavaDocLine("/**");
        method.addJavaDocLine(" * 根据Example查询");
        method.addJavaDocLine(" * @param example  example条件");
        method.addJavaDocLine(" * @return 查询结果List");
        method.addJavaDocLine(" */ ");
        method.setVisibility(JavaVisibility.PUBLIC);
        method.setName("selectByExample");
        // Builds the return type List<Record> from the table's base record type.
        FullyQualifiedJavaType listType = FullyQualifiedJavaType.getNewListInstance();
        FullyQualifiedJavaType modelType = new FullyQualifiedJavaType(
                introspectedTable.getBaseRecordType());
        listType.addTypeArgument(modelType);
        method.setReturnType(listType);
        FullyQualifiedJavaType exampleType = new FullyQualifiedJavaType(
                introspectedTable.getExampleType());
        // The method's single parameter has the table's example type, which the interface imports
        // in createMapper.
        method.addParameter(new Parameter(exampleType, "example"));
        return method;
    }

}
