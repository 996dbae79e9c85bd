/*
 * Fixed set of 43 industry names kept as string constants in a source-retention annotation. The
 * annotation itself is dropped at compile time, while the constants are inlined where they are
 * used. Each value also appears in IndustryData's array, which orders them differently, so the
 * order here says nothing about indexes there.
 */
package cn.lansarix.app.datas;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@interface Industry {
    String Agriculture = "Agriculture";
    /**
     * This name sits at index 39 in IndustryData, which shows how the two orders differ.
     */
    String Art = "Design/Art/Fashion";
    String Automotive = "Automotive";
    String CleantechAndEnergy = "Cleantech/Energy";
    String CloudInfra = "Cloud Infra";
    String CommunicationCollaboration = "Communication/Collaboration";
    String ConsumerElectronics = "Consumer Electronics";
    String ConsumerProducts = "Consumer Products";
    String DataAndAnalytics = "Big Data/analytics";
    String EducationAndEdTechs = "Education/Ed Techs";
    /**
     * Lookups in IndustryData compare with equals, so each text must stay exactly as written,
     * including the space after the slash here.
     */
    String EnterpriseSoftwareAndSaaS = "Enterprise Software/ SaaS";
    String Entertainment = "News/Entertainment/Digital Media";
    String FinancialTech = "Financial Tech";
    String FoodAndBeverage = "Food and Beverage";
    String Gaming = "Gaming";
    String Hardware = "Hardware";
    String Healthcare = "Healthcare";
    String Hospitality = "Hospitality";
    String HumanResource = "Human Resource";
    String InternetAndMobile = "Internet/Mobile";
    String InternetOfThings = "Internet of Things";
    String Legal = "Legal";
    String Lifestyle = "Lifestyle";
    String Logistics = "Logistics";
    String Manufacturing = "Manufacturing";
    String MarketingAndAdverising = "Marketing/Adverising";
    String Marketplace = "E-commerce/Marketplace";
    String Music = "Music";
    String NetworkingEquipment = "Networking Equipment";
    String Other = "Other";
    String Payments = "Payments";
    String RealEstate = "Real Estate";
    String RoboticsAndArtificialIntellegence = "Robotics/Artificial Intellegence";
    String Security = "Security";
    String Semiconductor = "Semiconductor";
    String Services = "Services";
    String SharingEconomy = "Sharing Economy";
    String SocialImpact = "Social Impact";
    String SocialMediaAndCommunities = "Social Media/Communities";
    String Sports = "Sports";
    String Transportation = "Transportation";
    String TravelAndTourism = "Travel and Tourism";
    String Wearables = "Wearables";
}
